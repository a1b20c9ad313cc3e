/*
 * Combines a DetailsDownloadIconView and a text label into one vertical download button whose
 * label and click action follow the current download state. setState forwards the state to the
 * icon and rewrites the label. A click anywhere on the layout calls one Callbacks method, chosen
 * by that same state. The host supplies progress, an optional size string and the callbacks, and
 * this view changes state only when the host calls setState.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.offline.DownloadInfoStatus;

/**
 * Download button with a state icon and a label for the current download state.
 */
public class DetailsDownloadInfoView extends LinearLayout {
    private TextView textView;
    private FrameLayout iconViewWrapper;
    private DetailsDownloadIconView downloadIconView;

    private DownloadInfoStatus downloadStatus;
    /**
     * strDownloadSize is appended only to the download label; it stays null until setDownloadSize
     * is called.
     */
    private String strDownload, strResume, strCancel, strDelete, strPause, strDownloadSize;

    private Callbacks callbacks;

    /**
     * Dispatch mirrors updateText: no state calls download, InProgress calls pause, Paused calls
     * resume, Pending or Unknown calls cancel, and any other state calls delete. With no callbacks
     * set, a click does nothing.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callbacks != null) {
                if (downloadStatus == null) {
                    callbacks.processDownload();
                } else {
                    switch (downloadStatus) {
                        case InProgress:
                            callbacks.processPause();
                            break;
                        case Paused:
                            callbacks.processResume();
                            break;
                        case Pending:
                        case Unknown:
                            callbacks.processCancel();
                            break;
                        default:
                            callbacks.processDelete();
                            break;
                    }
                }
            }
        }
    };

    public DetailsDownloadInfoView(Context context) {
        super(context);
        init();
    }

    public DetailsDownloadInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailsDownloadInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // Inflates with this layout as the parent, so the inflated children sit directly inside
        // this LinearLayout and are found through the returned view.
        View inflater =  inflate(getContext(), R.layout.details_info_dowload_view, this);
        iconViewWrapper = inflater.findViewById(R.id.icon_view_wrapper);
        downloadIconView = inflater.findViewById(R.id.download_icon_view);
        textView = inflater.findViewById(R.id.button_text);


        strDownload = getResources().getString(R.string.dlgo_btn_download_dip);
        strDelete = getResources().getString(R.string.dlgo_btn_delete_dip);
        strCancel = getResources().getString(R.string.dlgo_btn_cancel_dip);
        strPause = getResources().getString(R.string.dlgo_btn_pause_dip);
        strResume = getResources().getString(R.string.dl_details_button_resume);

        setOnClickListener(onClickListener);
        // Starts with no state, so the label shows the download string before the host reports
        // anything.
        setState(null);

    }

    /**
     * Forwarded unchanged; the icon clamps the value to the range 4 to 100.
     */
    public void setProgress(int progress) {
        downloadIconView.setProgress(progress);
    }

    public void setState(DownloadInfoStatus state) {
        downloadIconView.setState(state);
        downloadStatus = state;
        updateText();
    }

    public void setDownloadSize(String downloadSize) {
        // Does not refresh the label; the size shows only after the next setState or setCallbacks
        // call.
        strDownloadSize = downloadSize;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
        updateText();
    }

    private void updateText() {
        if (downloadStatus == null) {
            // For example, a size of "1.2 GB" gives the download string followed by " 1.2 GB", and
            // a null size gives the download string alone.
            textView.setText(strDownload + (strDownloadSize != null ? " " + strDownloadSize : ""));
        } else {
            switch (downloadStatus) {
                case InProgress:
                    textView.setText(strPause);
                    break;
                case Paused:
                    textView.setText(strResume);
                    break;
                case Unknown:
                case Pending:
                    textView.setText(strCancel);
                    break;
                default:
                    textView.setText(strDelete);
                    break;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed to both children because each styles itself from its own enabled state; the icon
        // turns it into the drawable state for its glyph.
        textView.setEnabled(enabled);
        downloadIconView.setEnabled(enabled);
    }

    public interface Callbacks {
        void processDownload();
        void processPause();
        void processDelete();
        void processResume();
        void processCancel();
    }

}
