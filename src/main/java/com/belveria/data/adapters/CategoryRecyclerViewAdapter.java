/*
 * Shows a flat list of categories in a RecyclerView in which each child category follows its
 * parent. Parents render with a header layout that ignores clicks; children render indented and
 * forward clicks to the listener. The constructor builds a search key for each child by prefixing
 * the name of the nearest preceding parent. applyFilter matches against those keys and keeps a
 * parent only while at least one of its children survives. mData stays the full list, while
 * binding, counting and view types all read mFilteredData.
 */
package com.belveria.data.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.util.StringUtils;
import com.fenvelin.libs.util.android.DPI;
import com.belveria.R;
import com.belveria.data.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for showing categories, each child listed under its parent.
 *
 */
public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> implements FilterCapableAdapter {

    /**
     * View type for child rows. Parent rows use 0, as returned by getItemViewType.
     */
    public final static int TYPE_TRAILS  = 1;

    private Context mContext;
    private int mType;
    private ArrayList<Category> mData;
    private ArrayList<Category> mFilteredData;
    private OnRecyclerViewItemClickListener mListener = null;
    /**
     * Search keys exist only for child categories; parents have no entry. Filtering reads this map
     * only for children.
     */
    private HashMap<Category, String> mSearch;


    public CategoryRecyclerViewAdapter(Context ctx, ArrayList<Category> data, int type) {
        mContext = ctx;
        mType = type;
        mData = data;
        // Filtering works on a separate list, so mData itself is never changed and each new filter
        // starts again from the full list.
        mFilteredData = new ArrayList<>(mData);
        setupSearch();
    }

    /**
     * Walks mData in order and remembers the last non-child as the current parent. The list must
     * therefore start with a parent, because the first child reads lastCategory. The names are
     * joined with no separator. For [Alps, Mont Blanc, Ecrins], with the last two as children, the
     * keys are "AlpsMont Blanc" and "AlpsEcrins".
     */
    private void setupSearch() {
        Category lastCategory = null;
        mSearch = new HashMap<>();
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isChild())
                lastCategory = mData.get(i);
            else
                mSearch.put(mData.get(i), lastCategory.getName() + mData.get(i).getName());
        }
    }


    /**
     * Sets a listener for the {@link ViewHolder viewholder}.<br />
     * Everytime the viewholder is clicked, the listener is notified.
     * @param listener
     */
    public void setListener(OnRecyclerViewItemClickListener listener) {
        // Each holder copies the listener when it is created, so the listener must be set before
        // rows are built. A later call does not reach existing holders.
        mListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_TRAILS) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_activity, parent, false);
            LinearLayout vw = (LinearLayout) v;

            // Indents child rows by 50dp, so they read as nested under the parent header above
            // them.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vw.getLayoutParams();
            lp.leftMargin = DPI.toPixels(50);
            vw.setLayoutParams(lp);

            return new ViewHolder(v, this);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_activity_parent, parent, false);
            return new ParentViewHolder(v, this);
        }

    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Category listObject;
        public ImageView imgCategory;
        public TextView txtCategory;
        public View viewGroup;

        private OnRecyclerViewItemClickListener mListener;

        public ViewHolder(View itemView, CategoryRecyclerViewAdapter parent) {
            super(itemView);
            viewGroup = itemView;
            itemView.setOnClickListener(this);
            mListener = parent.mListener;
            imgCategory = itemView.findViewById(R.id.imgCategory);
            txtCategory = itemView.findViewById(R.id.txtCategory);
        }

        @Override
        public void onClick(View view) {
            if(mListener != null) {
                mListener.onItemClicked(this);
            }
        }
    }
    public static class ParentViewHolder extends ViewHolder {
        /**
         * Clears the item click listener and makes onClick a no-op, so parent headers never notify
         * the listener.
         */
        public ParentViewHolder(View itemView, CategoryRecyclerViewAdapter parent) { super(itemView, parent); itemView.setOnClickListener(null); }
        public void onClick(View v) {}
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes the filtered list, not mData.
        Category category = mFilteredData.get(position);

        holder.txtCategory.setText(category.getName());
        // A null icon URL is turned into a blank string before parsing; the placeholder drawable
        // covers the load.
        Uri uri = Uri.parse(StringUtils.nullToBlank(category.getIconUrl()));

        Picasso.with(getContext())
                .load(uri)
                .placeholder(R.drawable.ic_trail_sity_black_24dp)
                .into(holder.imgCategory);

        // The listener receives the holder, so this field is how it gets to the clicked category.
        holder.listObject = category;
    }

    @Override
    public int getItemCount() {
        return mFilteredData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mFilteredData.get(position).isChild())
            return TYPE_TRAILS;
        else
            return 0;
    }

    @Override
    public void applyFilter(String filter) {
        // First pass: every parent is kept, and a child is kept when its key contains the filter.
        // Both sides are lowercased, stripped of diacritics and stripped of dots. Because the key
        // includes the parent's name, the filter "alps" keeps every child of Alps, and "montbl"
        // matches "AlpsMont.Blanc".
        ArrayList<Category> filtered = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++)
            if (!mData.get(i).isChild()) {
                filtered.add(mData.get(i));
            } else {
                if (StringUtils.removeDiacritics(mSearch.get(mData.get(i)).toLowerCase()).replace(".", "").contains(StringUtils.removeDiacritics(filter.toLowerCase()).replace(".", "")))
                    filtered.add(mData.get(i));
            }
        // drop parents that have no matching child
        for (int i = 0; i < filtered.size()-1; i++) {
            // A parent followed directly by another parent lost all its children. It is removed,
            // and i steps back so the element that shifted into slot i is checked too. For
            // example, [A, B, b1] becomes [B, b1].
            if (!filtered.get(i).isChild() && !filtered.get(i+1).isChild()) {
                filtered.remove(filtered.get(i));
                i--;
            }
        }
        // The loop stops before the last element, so a trailing parent with no child after it is
        // removed here. The isEmpty check covers a list that is already empty.
        if (!filtered.isEmpty() && !filtered.get(filtered.size()-1).isChild())
            filtered.remove(filtered.size()-1);
        mFilteredData = filtered;
        notifyDataSetChanged();
    }

    @Override
    public List<Category> getFilteredElements() {
        // Returns the live filtered list, not a copy; the next applyFilter replaces it.
        return mFilteredData;
    }
}
