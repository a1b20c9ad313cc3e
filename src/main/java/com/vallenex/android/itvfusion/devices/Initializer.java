/*
 * Acts as the entry activity, which does nothing but set the app up and hand over to the login
 * screen. onCreate returns early when the task is only being brought to the front; otherwise it
 * shows its layout, initialises LayoutUtils for tablet or phone, and reports the application
 * start. onResume moves on through goToLogin, either directly or once the intro video in
 * R.id.video_view completes or fails. startUi builds the login intent from the current intent's
 * extras, decides whether the welcome state is set, and starts the login activity. goToLogin then
 * finishes this activity.
 */
package com.vallenex.android.itvfusion.devices;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.AppStates;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.login.TabletLogin;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;

public class Initializer extends Activity
{
	private static final String TAG = "Initializer";

	public static final String STARTED_FROM_INITIALIZER = "startedFromInitializer";
	
	private String uri;
	private String position;
	private String customerId;
	private Bundle castMediaInfo;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// An already running task is simply being shown again, so this instance closes at once.
		// Finishing inside onCreate means onResume never runs, so login is not started a second
		// time.
		if ( ( getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) != 0 )
		{
			this.finish();
			return;
		}

		setContentView(R.layout.initializer_activity);

        // Init layout
		boolean isTablet = getResources().getBoolean(R.bool.tablet);
		// LayoutUtils must be initialised here, because onResume and startUi both read
		// LayoutUtils.isTablet().
		LayoutUtils.initialize(this, getResources().getDisplayMetrics(), isTablet, null);
	  	ItvSession session = ItvSession.getInstance();
		uri = null;
		position = null;
		customerId = null;
		castMediaInfo = null;

		AnalyticsEventListenerImpl.applicationStarted(session);
	}

	@Override
	public void onNewIntent( Intent intent )
	{
		// This is called when the activity has already been started and an intent arrives at it
		setIntent(intent);
	}

	@Override
	public void onResume( )
	{
		super.onResume();

		if ( ( LayoutUtils.isTablet() && !TextUtils.isEmpty("") ) || ( !LayoutUtils.isTablet() && !TextUtils.isEmpty("") ) )
		{
			int videoResourceId = getResources().getIdentifier("", "raw", getPackageName());
			Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + videoResourceId);
			VideoView mVideoView = ( VideoView ) this.findViewById( R.id.video_view );

			// Completion and error both lead to login. onError returns true to mark the error as
			// handled, so the VideoView does not show its own error dialog.
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mediaPlayer)
				{
					goToLogin();
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{

				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
				{
					goToLogin();
					return true;
				}
			});
			mVideoView.setVideoURI( video );
			mVideoView.requestFocus();
			mVideoView.start();
		}
		else
		{
			goToLogin();
		}
	}

	/**
	 * Starts the login UI and closes this activity
	 */
	private void goToLogin()
	{
		startUi();
		// Finishing after the login activity starts removes this activity from the back stack, so
		// Back from login does not return here.
		this.finish();
	}

	private void processIntent(Intent intent)
	{
		if(intent.hasExtra( "media" )) {
			castMediaInfo = intent.getBundleExtra("media");
		}
	}

	private void startUi()
	{
  	// The login activity is chosen by the form factor that LayoutUtils.initialize stored in
  	// onCreate.
  	Intent intent = new Intent(getApplicationContext(), LayoutUtils.isTablet() ?  TabletLogin.class : SharedLogin.class);
  	ItvLog.d(TAG, getApplicationContext().getFilesDir().getPath());
  	final Intent i = getIntent();
    // processIntent runs only here, so castMediaInfo is filled just before it is forwarded under
    // the same media key.
    processIntent( i );
    if(castMediaInfo != null) {
    	intent.putExtra("media", castMediaInfo);
    }
    final Intent _intent = getIntent();
    if ( _intent.hasExtra( "LOGGED_IN" ) )
      intent.putExtra( "LOGGED_IN", i.getBooleanExtra( "LOGGED_IN", false ) );
    // MESSAGE_ID is always forwarded; it is 0 when the incoming intent lacks it.
    intent.putExtra("MESSAGE_ID", i.getIntExtra("MESSAGE_ID", 0));
    intent.putExtra(STARTED_FROM_INITIALIZER, true);

    //check if anonymous token is not available.
    String anonymousToken = ItvSession.getInstance().getAnonymousToken();
    boolean shouldSkipAnonymous = ItvSession.getInstance().getPreferences().getBoolean("skip_anonymous", false);
    // The welcome state is set when the anonymous token is null or empty, or when the
    // skip_anonymous preference is true. Otherwise it is left unchanged.
    if(TextUtils.isEmpty(anonymousToken) || shouldSkipAnonymous) {
    	AppStates.setWelcomeState(true);
    }
    // A data URI on the launching intent, such as a deep link, is passed on unchanged to the login
    // activity.
    if(i.getData() != null) {
    	intent.setData(i.getData());
    }
		startActivity(intent);
	}
}
