/*
 * Binds a list of folders to rows that show each folder's name, its trail and place counts, and
 * its picture or a default image. The list is held as given and can be replaced by setItems or
 * grown page by page by addItems. Clicks and long clicks on a row go to the listener with the
 * row's holder, whose listObject names the folder.
 */
package com.belveria.data.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.data.Folder;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists folders: name, picture and how many trails and places each holds.
 */
public class FolderRecyclerViewAdapter extends RecyclerView.Adapter<FolderRecyclerViewAdapter.ViewHolder> implements QueryableAdapter, PaginableAdapter {

    private final Context mContext;
    /**
     * The caller's list, not a copy: addItems appends into it, so the caller sees the new items
     * too.
     */
    private ArrayList<Folder> mData;
    private OnRecyclerViewItemClickListener mListener;

    public FolderRecyclerViewAdapter(Context context, ArrayList<Folder> data) {
        mContext = context;
        mData = data;
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setItems(ArrayList<Folder> items) {
        mData = items;
        // Whole-list refresh, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public void addItems(ArrayList items) {
        int start = mData.size();
        mData.addAll(items);
        // Announces only the appended range: with 20 folders and a page of 10, positions 20 to 29
        // are inserted and existing rows are not rebound.
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public ArrayList getItems() {
        return mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Folder folder = mData.get(position);
        holder.listObject = folder;
        holder.txtTitle.setText(folder.getName());
        holder.txtContent.setText(mContext.getString(R.string.word_trails_and_places_count, folder.getTrailsCount(), folder.getPlacesCount()));
        // A null or empty URL shows the default image without calling Picasso; otherwise the same
        // image shows while the picture loads.
        if (folder.getIconUrl() != null && !folder.getIconUrl().isEmpty()) {
            Picasso.with(mContext).load(folder.getIconUrl()).placeholder(R.drawable.img_default_folder).into(holder.imgIcon);
        } else {
            holder.imgIcon.setImageResource(R.drawable.img_default_folder);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Set on each bind so the listener can tell which folder the row shows.
         */
        public Folder listObject;
        final ImageView imgIcon;
        final TextView txtTitle;
        final TextView txtContent;

        ViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtContent = view.findViewById(R.id.txtContent);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) mListener.onItemClicked(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Without a listener the long click is not consumed; with one it is, so no normal
            // click follows.
            if (mListener == null) return false;
            mListener.onItemLongClicked(this);
            return true;
        }
    }
}
