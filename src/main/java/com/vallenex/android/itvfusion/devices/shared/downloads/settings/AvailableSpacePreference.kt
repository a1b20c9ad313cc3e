/*
 * Shows download storage as a percentage bar plus "free" and "used" labels, with the sizes read
 * from a DownloadManager supplied through setDownloadManager. The views are looked up each time
 * the row is bound, and binding then refreshes them. updateAvailableSpace can also be called from
 * outside, but it does nothing until the first bind has happened.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads.settings

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.vallenex.android.itvfusion.R
import com.vallenex.android.offline.DownloadManager
import java.util.Locale

class AvailableSpacePreference : Preference {

    private lateinit var progressBar: ProgressBar
    private lateinit var tvUsedSpace: TextView
    private lateinit var tvFreeSpace: TextView

    /**
     * Stays null until setDownloadManager is called; while it is null, both sizes read as 0 and
     * the bar shows 0.
     */
    private var downloadManger: DownloadManager? = null

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The row only displays information, so taps on it are not handled as clicks.
        holder.itemView.isClickable = false

        progressBar = holder.itemView.findViewById<View>(R.id.used_progressbar) as ProgressBar
        tvUsedSpace = holder.itemView.findViewById<View>(R.id.tv_used_space) as TextView
        tvFreeSpace = holder.itemView.findViewById<View>(R.id.tv_free_space) as TextView
        // Filled right after the lookup so a rebound row never shows stale numbers.
        updateAvailableSpace()
    }


    fun updateAvailableSpace() {
        // Before the first bind the lateinit views are unset, and touching them would throw
        // UninitializedPropertyAccessException, so the method is a no-op until then.
        if (::progressBar.isInitialized) {
            val freeSpace = downloadManger?.estimatedFreeSpace ?: 0L
            val usedSpace = downloadManger?.downloadedSize ?: 0L
            // The total is free space plus downloaded data, not the capacity of the device.
            val totalSpace = freeSpace + usedSpace
            // Less than 1 MB of downloads is shown as nothing used
            val shownUsedSpace = if (usedSpace >= 1048576L) usedSpace else 0L

            progressBar.max = 100
            // Example: 900 MB free and 100 MB used gives 100 * 100 / 1000 = 10. With 500 KB used,
            // the shown value is 0 and the bar is 0, although the total still counts the 500 KB.
            progressBar.progress = if (totalSpace > 0) ((shownUsedSpace * 100) / totalSpace).toInt() else 0

            tvFreeSpace.text = String.format(
                Locale.US,
                "%s %s",
                context.getString(R.string.dlgo_lbl_settings_info_free),
                Formatter.formatShortFileSize(context, freeSpace)
            )
            tvUsedSpace.text = String.format(
                Locale.US,
                "%s %s",
                context.getString(R.string.dlgo_lbl_settings_info_used),
                Formatter.formatShortFileSize(context, shownUsedSpace)
            )
        }
    }

    /**
     * Only stores the reference; the views change on the next bind or the next
     * updateAvailableSpace call.
     */
    fun setDownloadManager(downloadManager: DownloadManager?) {
        this.downloadManger = downloadManager
    }
}
