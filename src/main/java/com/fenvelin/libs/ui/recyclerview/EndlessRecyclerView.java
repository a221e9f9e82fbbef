/*
 * A scroll listener calls checkLoad after every scroll. When the last visible row comes within
 * THRESHOLD of the end and the Pager agrees, checkLoad sets the loading flag and asks for the next
 * page. The caller must call setLoading(false) when the page arrives, or no further page is ever
 * requested. The adapter the caller sets is wrapped in a FooterAdapter that forwards its change
 * events and appends a progress row while loading, when a progress layout is set. Both setAdapter
 * and swapAdapter go through wrap, so exactly one wrapper is registered at a time.
 */
package com.fenvelin.libs.ui.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView that asks its Pager for the next page when the list is scrolled near its end, and
 * shows a progress row at the bottom while that page loads. getAdapter() gives back the adapter
 * that was set (the progress row is added around it).
 */
public class EndlessRecyclerView extends RecyclerView {

    /** Rows from the end at which the next page is asked for. */
    private static final int THRESHOLD = 2;

    /**
     * shouldLoad lets the caller stop paging, for example when the last page has arrived.
     * loadNextPage is only called after the loading flag is already set.
     */
    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    private Pager mPager;
    private boolean mLoading;
    /**
     * The progress layout is a layout resource id. At 0 no progress row is shown, but the loading
     * flag still blocks further requests.
     */
    private int mProgressView;
    private FooterAdapter mWrapper;

    public EndlessRecyclerView(Context context) {
        this(context, null);
    }

    public EndlessRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndlessRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoad();
            }
        });
    }

    public void setPager(Pager pager) {
        mPager = pager;
    }

    /**
     * Shows or hides the progress row. While it shows, no other page is asked for.
     */
    public void setLoading(boolean loading) {
        // Repeated calls with the same value return early, so the footer is never inserted or
        // removed twice.
        if (mLoading == loading) return;
        mLoading = loading;
        // Without a wrapper only the flag is stored, and a wrapper created later reads it in its
        // constructor.
        if (mWrapper != null) mWrapper.setFooterShown(loading && mProgressView != 0);
    }

    /**
     * @param layoutRes the layout of the progress row
     */
    public void setProgressView(int layoutRes) {
        // Changing the layout does not add or remove a footer already on screen. It takes effect
        // at the next loading change or the next wrapper.
        mProgressView = layoutRes;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(wrap(adapter));
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        // Swapping in the adapter that is already wrapped keeps the wrapper and only refreshes all
        // rows.
        if (mWrapper != null && adapter == mWrapper.mInner) {
            mWrapper.notifyDataSetChanged();
            return;
        }
        super.swapAdapter(wrap(adapter), removeAndRecycleExistingViews);
    }

    @Override
    public Adapter getAdapter() {
        return mWrapper == null ? null : mWrapper.mInner;
    }

    private FooterAdapter wrap(Adapter adapter) {
        // The old wrapper stops observing its inner adapter so it no longer forwards that
        // adapter's events.
        if (mWrapper != null) mWrapper.release();
        mWrapper = adapter == null ? null : new FooterAdapter(adapter);
        return mWrapper;
    }

    private void checkLoad() {
        if (mLoading || mPager == null || mWrapper == null) return;
        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager and its subclasses can trigger a load; any other layout manager
        // never pages.
        if (!(layoutManager instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // For example, with 20 rows and the footer hidden the count is 20, so loading starts once
        // the last visible position reaches 20 - 1 - 2 = 17.
        if (last != NO_POSITION && last >= mWrapper.getItemCount() - 1 - THRESHOLD && mPager.shouldLoad()) {
            // The flag is set before calling the pager, so scroll events that arrive during
            // loadNextPage return early instead of asking again.
            setLoading(true);
            mPager.loadNextPage();
        }
    }

    /**
     * The caller's adapter plus the progress row after its items.
     */
    private class FooterAdapter extends Adapter<ViewHolder> {
        /**
         * An inner view type equal to this value would be treated as the footer.
         */
        private static final int TYPE_FOOTER = Integer.MIN_VALUE + 17;

        private final Adapter mInner;
        private boolean mFooterShown;
        /**
         * Inner positions are forwarded unchanged, since the footer always sits after every inner
         * row and never shifts them.
         */
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        FooterAdapter(Adapter inner) {
            mInner = inner;
            // A new wrapper starts with the footer shown when a load is already in progress.
            mFooterShown = mLoading && mProgressView != 0;
            inner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        void setFooterShown(boolean shown) {
            if (mFooterShown == shown) return;
            mFooterShown = shown;
            // The footer's position equals the inner item count, which is the slot right after the
            // last inner row.
            if (shown) notifyItemInserted(mInner.getItemCount());
            else notifyItemRemoved(mInner.getItemCount());
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + (mFooterShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (mFooterShown && position == mInner.getItemCount()) return TYPE_FOOTER;
            return mInner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(mProgressView, parent, false);
                // An empty anonymous subclass is used because ViewHolder is abstract and the
                // footer needs no fields.
                return new ViewHolder(view) { };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footer rows are bound to nothing and show the progress layout as inflated.
            if (getItemViewType(position) != TYPE_FOOTER) mInner.onBindViewHolder(holder, position);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Footer holders are not passed to the inner adapter, which never created them.
            if (holder.getItemViewType() != TYPE_FOOTER) mInner.onViewRecycled(holder);
        }
    }
}
