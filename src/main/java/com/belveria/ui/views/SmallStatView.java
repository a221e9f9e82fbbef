/*
 * A text view that shows one 16dp icon at its start, with extra space after the text so stats in a
 * row stay apart.
 */
package com.belveria.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A small figure of a list row (length, duration ...): an icon followed by its text.
 */
public class SmallStatView extends AppCompatTextView {

    private static final int ICON_DP = 16;
    private static final int SPACING_DP = 4;

    public SmallStatView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int spacing = toPixels(SPACING_DP);
        setCompoundDrawablePadding(spacing);
        // The right padding of three spacings (12dp) separates this stat from the next.
        setPadding(0, 0, spacing * 3, 0);
    }

    public void setData(Drawable icon, String text) {
        if (icon != null) {
            // mutate() gives this view its own drawable state, not shared with other drawables
            // from the same resource.
            icon = icon.mutate();
            // setCompoundDrawables draws with the bounds as given, so they are set here: 16dp
            // becomes 32px at a density of 2.
            icon.setBounds(0, 0, toPixels(ICON_DP), toPixels(ICON_DP));
        }
        setCompoundDrawables(icon, null, null, null);
        setText(text);
    }

    private int toPixels(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
