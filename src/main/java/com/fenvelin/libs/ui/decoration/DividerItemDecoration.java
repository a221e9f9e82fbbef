/*
 * getItemOffsets reserves height() pixels below every row, and onDraw paints the divider into that
 * gap. Both use the same height, so the reserved space and the drawn line always match.
 */
package com.fenvelin.libs.ui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line under each row of a vertical list: the given drawable, or the theme's list
 * divider when it is null.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            // The theme lookup can still give null when the theme defines no list divider. Then
            // height() is 0, no space is reserved and nothing is drawn.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        mDivider = divider;
    }

    private int height() {
        // A drawable with no intrinsic height (getIntrinsicHeight returns -1, as for a plain
        // colour) is given 1 pixel so it remains visible.
        return mDivider == null ? 0 : Math.max(mDivider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its horizontal padding, not the child's own
        // width.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starting below the bottom margin places the line exactly inside the offset that
            // getItemOffsets added for this child.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            mDivider.setBounds(left, top, right, top + height());
            mDivider.draw(c);
        }
    }
}
