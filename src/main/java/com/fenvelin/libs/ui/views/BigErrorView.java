package com.fenvelin.libs.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.libs.errors.GLVError;

/**
 * A message over the whole area of a list that has nothing to show (an icon, a text and a retry
 * button when a retry listener is set). Hidden until setMessage.
 */
public class BigErrorView extends LinearLayout {

    public interface OnRetryListener {
        void onRetryClicked();
    }

    private final ImageView mIcon;
    private final TextView mMessage;
    private final Button mRetry;
    private OnRetryListener mRetryListener;
    private boolean mHTMLAllowed;

    public BigErrorView(Context context) {
        this(context, null);
    }

    public BigErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mRetry = new Button(context);
        mRetry.setText(android.R.string.ok);
        mRetry.setVisibility(GONE);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) mRetryListener.onRetryClicked();
            }
        });
        addView(mIcon);
        addView(mMessage);
        addView(mRetry);
        setVisibility(GONE);
    }

    public void setMessage(Drawable icon, String message) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
        mMessage.setText(mHTMLAllowed && message != null ? Html.fromHtml(message) : message);
        setVisibility(VISIBLE);
    }

    /**
     * @param showRetry false hides the retry button for this message
     */
    public void setMessage(Drawable icon, String message, boolean showRetry) {
        setMessage(icon, message);
        mRetry.setVisibility(showRetry && mRetryListener != null ? VISIBLE : GONE);
    }

    /**
     * Shows an error with its icon and message.
     */
    public void setError(GLVError error, boolean showRetry) {
        Drawable icon = error.getIconResource() != 0 ? getResources().getDrawable(error.getIconResource()) : null;
        setMessage(icon, error.getMessage(), showRetry);
    }

    /**
     * @param allowed true reads the messages as HTML
     */
    public void setHTMLAllowed(boolean allowed) {
        mHTMLAllowed = allowed;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
        mRetry.setVisibility(listener == null ? GONE : VISIBLE);
    }
}
