/*
 * Builds an error screen whose two buttons both return the user to the hosting activity's main
 * login dialog. The maybe-later button first sets the welcome state to true and stores a
 * skip_anonymous flag in the session preferences. Each resume clears that welcome state again and
 * puts focus on the try-again button.
 */
package com.vallenex.android.itvfusion.devices.shared.login.chooser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.AppStates;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;

public class AnonymousErrorFragment extends Fragment {

    public static final String TAG = "AnonymousErrorFragment";

    private Button tryAgain;
    private SharedPreferences.Editor editor;

    public static AnonymousErrorFragment newInstance() {
        return new AnonymousErrorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The theme is set on the inflater's context before inflating, so the inflated views pick
        // up its styling.
        inflater.getContext().setTheme(R.style.CustomLoginActivityTheme);
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.fragment_anonymous_error, container, false);
        tryAgain = layout.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(view -> retry());
        editor = ItvSession.getInstance().getPreferences().edit();
        Button maybeLater = layout.findViewById(R.id.maybe_later);
        maybeLater.setOnClickListener(view -> {
            AppStates.setWelcomeState(true);
            // apply() updates the preferences in memory at once and writes to disk in the
            // background, so retry() below does not wait for the write.
            editor.putBoolean("skip_anonymous", true);
            editor.apply();
            retry();
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the welcome state to false, undoing a true value left by an earlier
        // maybe-later click.
        tryAgain.requestFocus();
        AppStates.setWelcomeState(false);
    }

    /**
     * The host must implement SharedLogin; any other activity throws ClassCastException, and a
     * detached fragment gets a null activity and throws NullPointerException.
     */
    private void retry() {
        ((SharedLogin) getActivity()).showMainLoginDialog();
    }
}
