/*
 * Shows a download state as coloured text and turns a click into the listener callback that fits
 * that state. setMode picks the text and colour for a mode. setProgress stores the percent and
 * switches to progress mode, and setPrice stores the amount the purchase callback receives. Clicks
 * are ignored while no listener is set.
 */
package com.belveria.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.belveria.R;

/**
 * The button of a list row that stores a trail or place for offline use and shows how far that is:
 * download, progress, stored, retry, upload, or unavailable. A click tells the listener what the
 * button offers in its current mode.
 */
public class DownloadButton extends AppCompatTextView implements View.OnClickListener {

    /**
     * Each callback receives this button as its view, so one listener can serve many rows.
     */
    public interface OnDownloadButtonListener {
        void onPurchase(View view, double price);

        void onDownload(View view);

        void onUpload(View view);

        void onDelete(View view);

        void onInfo(View view);
    }

    public static final int MODE_DOWNLOAD = 0;
    public static final int MODE_PROGRESS = 1;
    public static final int MODE_STORED = 2;
    public static final int MODE_RETRY = 3;
    public static final int MODE_UPLOAD = 4;
    public static final int MODE_UPLOADING = 5;
    public static final int MODE_UNAVAILABLE = 6;

    private OnDownloadButtonListener mListener;
    /**
     * The field starts as download, and the constructor also calls setMode so the text matches.
     */
    private int mMode = MODE_DOWNLOAD;
    private int mProgress;
    private double mPrice;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 8dp is converted to pixels and rounded, for example 16px at a density of 2.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);
        setOnClickListener(this);
        setMode(MODE_DOWNLOAD);
    }

    public void setOnDownloadButtonListener(OnDownloadButtonListener listener) {
        mListener = listener;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * @param mode one of the MODE_ constants
     */
    public void setMode(int mode) {
        mMode = mode;
        int text;
        // The idle colour stays unless a case below sets another, so upload and uploading keep it.
        int color = R.color.downloadButtonIdle;
        switch (mode) {
            case MODE_PROGRESS:
                // The progress text comes from mProgress, which is why setProgress stores the
                // value before switching mode. The return skips the shared code below, whose text
                // variable is unset in this case.
                setText(getResources().getString(R.string.word_progress_percent, mProgress));
                setTextColor(ContextCompat.getColor(getContext(), color));
                return;
            case MODE_STORED:
                text = R.string.word_downloaded;
                color = R.color.downloadButtonDone;
                break;
            case MODE_RETRY:
                text = R.string.word_retry;
                color = R.color.downloadButtonError;
                break;
            case MODE_UPLOAD:
                text = R.string.word_upload;
                break;
            case MODE_UPLOADING:
                text = R.string.word_uploading;
                break;
            case MODE_UNAVAILABLE:
                text = R.string.word_unavailable;
                color = R.color.downloadButtonUnavailable;
                break;
            // Any other value, an unknown one included, shows the download text while mMode keeps
            // the value given.
            default:
                text = R.string.word_download;
                break;
        }
        setText(text);
        setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Shows a download in progress.
     *
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        mProgress = progress;
        setMode(MODE_PROGRESS);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * @param price the price the unavailable object can be bought at
     */
    public void setPrice(double price) {
        // The price is only stored and the text doesn't change. It is read at click time in
        // unavailable mode.
        mPrice = price;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) return;
        switch (mMode) {
            case MODE_DOWNLOAD:
            // Retry repeats the download.
            case MODE_RETRY:
                mListener.onDownload(this);
                break;
            case MODE_STORED:
                mListener.onDelete(this);
                break;
            case MODE_UPLOAD:
                mListener.onUpload(this);
                break;
            case MODE_UNAVAILABLE:
                mListener.onPurchase(this, mPrice);
                break;
            // Progress, uploading and unknown modes ask for information instead.
            default:
                mListener.onInfo(this);
                break;
        }
    }
}
