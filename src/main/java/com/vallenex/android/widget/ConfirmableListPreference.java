/*
 * A list preference whose single-choice dialog commits a choice only when a positive button is
 * pressed, not on each tap. Taps move mClickedDialogEntryIndex; onClick then turns that index into
 * the entry value, runs the change listener and calls setValue. showDialogCompat shows the same
 * choices in an AppCompat dialog with a Cancel button. From then on it also writes each confirmed
 * value to the given SharedPreferences under the preference key.
 */
package com.vallenex.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.vallenex.android.R;
import com.vallenex.android.utils.ItvLog;

public class ConfirmableListPreference //
        extends ListPreference //
        implements DialogInterface.OnClickListener //
{

    private static final String TAG = "ConfirmableListPreference";
    private int mClickedDialogEntryIndex;

    private boolean standAloneMode = false;
    private SharedPreferences mPreferences;

    /**
     * Taps only record the row; nothing is saved until the positive button reaches onClick.
     */
    private final DialogInterface.OnClickListener choiceClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mClickedDialogEntryIndex = which;
        }
    };

    public ConfirmableListPreference(Context context) {
        this(context, null);
    }

    public ConfirmableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getValueIndex() {
		// Concatenating with "" turns an unset (null) value into the text "null", which normally
		// matches no entry, so -1 is returned and no row is preselected.
		return findIndexOfValue(getValue() + "");
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // Re-read on every preparation so a tap from an earlier dismissed dialog isn't carried
        // over.
        mClickedDialogEntryIndex = getValueIndex();
        builder.setSingleChoiceItems(getEntries(), mClickedDialogEntryIndex, choiceClickListener);
        builder.setPositiveButton(R.string.generic_btn_ok, this);    	
    }

    @Override
    public void onClick(DialogInterface which, int whichButtonClicked) {

        if (whichButtonClicked == DialogInterface.BUTTON_NEGATIVE) {
            ItvLog.d(TAG, "User cancelled the dialog");
            return;
        }

        ItvLog.d(TAG, "User confirmed selection");
        // With no row tapped and no matching stored value, the index stays -1 and nothing is
        // saved.
        if (mClickedDialogEntryIndex < 0) {
            return;
        }
        String value = getEntryValues()[mClickedDialogEntryIndex].toString();
        callChangeListener(value);
        setValue(value);

        if (standAloneMode) {
            mPreferences.edit().putString(getKey(), getValue()).apply();
        }
    }

    public void showDialogCompat(SharedPreferences preferences) {
        mPreferences = preferences;
        standAloneMode = true;
        // Loaded first so getValueIndex can preselect the stored choice; a missing key yields
        // null.
        setValue(preferences.getString(getKey(), null));
        final Context context = getContext();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getDialogTitle());
        mClickedDialogEntryIndex = getValueIndex();
        builder.setSingleChoiceItems(getEntries(), mClickedDialogEntryIndex, choiceClickListener);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.generic_btn_cancel, this);
        builder.create().show();
    }
}
