/*
 * Replaces the standard list dialog with a single-choice dialog whose rows come from
 * DownloadLocationAdapter, built from the entries and the per-entry free space. The checked row is
 * the storage title stored in ItvSession user preferences. Choosing a row that the change listener
 * accepts saves that title and sets the preference value. setVolumeSpace should be called before
 * the dialog opens so the adapter gets current sizes.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads.settings

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import com.vallenex.android.ItvSession
import com.vallenex.android.itvfusion.R

class DownloadLocationListPreference : ListPreference {
    /**
     * Free bytes for each entry, in the same order as entries. The adapter reads this when the
     * dialog opens.
     */
    var freeSpace: ArrayList<Long> = ArrayList()
    var totalSpace: ArrayList<Long> = ArrayList()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        @AttrRes defStyleAttr: Int,
        @StyleRes defStyleRes: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onClick() {
        // The adapter reads the list as it is at click time, so a later setVolumeSpace does not
        // affect a dialog that is already open.
        val adapter = DownloadLocationAdapter(context, entries, freeSpace, -1)

        // Requires at least one entry, because entries[0] is read before the dialog is built.
        val preferredStorageTitle =
            ItvSession.instance.userPreferences.getPreferredStorageTitle(entries[0] as String)
        AlertDialog.Builder(context)
            .apply {
                val dialogContext: Context = context
                val inflater = LayoutInflater.from(dialogContext)
                // When there is only one location, a fixed custom title layout is used instead of
                // dialogTitle.
                if (entries.size <= 1) {
                    setCustomTitle(
                        inflater.inflate(
                            R.layout.download_location_title_dialog,
                            null
                        )
                    )
                } else {
                    setTitle(dialogTitle)
                }
                // indexOf returns -1 when the stored title is not among the entries, and then no
                // row starts checked.
                setSingleChoiceItems(
                    adapter,
                    entries.indexOf(preferredStorageTitle)
                ) { dialog: DialogInterface, which: Int ->
                    if (callChangeListener(entryValues[which].toString())) {
                        if (which != -1) {
                            // Commit selection immediately
                            ItvSession.instance.userPreferences.setPreferredStorageTitle(
                                entries[which] as String
                            )
                            // Sets the preference value to entryValues[which], so the entries and
                            // entryValues arrays must line up by index.
                            setValueIndex(which)
                        }
                    }
                    dialog.dismiss()
                }
                setNegativeButton(
                    R.string.generic_btn_cancel
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                show()
            }
    }

    /**
     * Keeps the given lists by reference, so the next onClick uses whatever they hold at that
     * time.
     */
    fun setVolumeSpace(freeSpace: ArrayList<Long>, totalSpace: ArrayList<Long>) {
        this.freeSpace = freeSpace
        this.totalSpace = totalSpace
    }

    companion object {
        private val TAG = DownloadLocationListPreference::class.simpleName
    }
}
