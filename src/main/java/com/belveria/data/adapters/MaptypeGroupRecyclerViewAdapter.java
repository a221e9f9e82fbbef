package com.belveria.data.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.util.StringUtils;
import com.fenvelin.libs.util.android.IntentUtils;
import com.belveria.R;
import com.belveria.data.Maptype;
import com.belveria.data.MaptypeGroup;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Adapter for showing maptypes, each listed under its maptype group.
 */
public class MaptypeGroupRecyclerViewAdapter extends RecyclerView.Adapter<MaptypeGroupRecyclerViewAdapter.ViewHolder> {

    public final static int VIEW_TYPE_MAPTYPE = 0;
    public final static int VIEW_TYPE_MAPTYPE_GROUP = 1;

    private Context mContext;
    private ArrayList<Parcelable> mData;
    private OnRecyclerViewItemClickListener mListener = null;
    private OnActionListener mActionListener = null;
    private String selectedMaptypeId = null;
    private boolean mIsComplexMode;


    public MaptypeGroupRecyclerViewAdapter(Context ctx, ArrayList<Maptype> data) {
        mContext = ctx;
        mData = groupItems(data);
    }

    /**
     * Compares each map type only with the previous group, so the input must be ordered by group.
     * Otherwise a group gets a second header: for groups g1, g1, g2, g1 the result is g1, m, m,
     * g2, m, g1, m. Every map type must have a group.
     */
    private ArrayList<Parcelable> groupItems(ArrayList<Maptype> data) {
        ArrayList<Parcelable> items = new ArrayList<Parcelable>();

        MaptypeGroup lastGroup = null;

        for(int i=0; i<data.size(); i++) {
            Maptype maptype = data.get(i);

            if(lastGroup == null || !lastGroup.getGroupId().equals(maptype.getGroup().getGroupId())) {
                lastGroup = maptype.getGroup();
                items.add(lastGroup);
            }

            items.add(maptype);
        }

        return items;
    }

    /**
     * Sets a listener for the {@link ViewHolder viewholder}.<br />
     * Everytime the viewholder is clicked, the listener is notified.
     * @param listener
     */
    public void setListener(OnRecyclerViewItemClickListener listener) {
        // Holders copy both listeners in their constructor, so set the listeners before the
        // adapter creates rows.
        mListener = listener;
    }

    public void setActionListener(OnActionListener actionListener) { mActionListener = actionListener; }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemViewType(int position) {
        Parcelable item = mData.get(position);
        if(item instanceof MaptypeGroup)
            return VIEW_TYPE_MAPTYPE_GROUP;
        return VIEW_TYPE_MAPTYPE;
    }

    @Override
    public MaptypeGroupRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == VIEW_TYPE_MAPTYPE_GROUP) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maptype_group, parent, false);
            return new GroupViewHolder(v, this);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maptype, parent, false);
            return new ViewHolder(v, this);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Parcelable listObject;
        public ImageView imgThumbnail;
        public TextView txtName;
        public int position;
        public TextView txtCopyright;
        public View viewGroup;
        public LinearLayout llInfo;
        public Button btnBuy;
        public RadioButton rdbSelected;

        private OnRecyclerViewItemClickListener mListener;
        private OnActionListener mActionListener;

        public ViewHolder(View itemView, MaptypeGroupRecyclerViewAdapter parent) {
            super(itemView);
            viewGroup = itemView;
            itemView.setOnClickListener(this);
            mListener = parent.mListener;
            mActionListener = parent.mActionListener;
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            txtName = itemView.findViewById(R.id.tvName);
            txtCopyright = itemView.findViewById(R.id.txtCopyright);
            llInfo = itemView.findViewById(R.id.llInfo);
            btnBuy = itemView.findViewById(R.id.btnBuy);

            // Both item layouts must provide btnBuy, because it is used without a null check here.
            // Taps on it reach onClick, which tells them apart from row taps.
            btnBuy.setOnClickListener(this);

            rdbSelected = itemView.findViewById(R.id.rdbSelected);

            // The radio button is shown only in layouts that include it. It is made non-focusable
            // and non-clickable, so taps fall through to the row and its checked state comes only
            // from binding.
            if(rdbSelected != null) {
                rdbSelected.setFocusable(false);
                rdbSelected.setFocusableInTouchMode(false);
                rdbSelected.setClickable(false);
            }
        }

        @Override
        public void onClick(View view) {
            // Sorts a click by which view raised it: the row goes to the item listener, and the
            // buy button goes to the action listener.
            if(view == this.viewGroup) {
                if(mListener != null) {
                    mListener.onItemClicked(this);
                }
            }
            else if(view == this.btnBuy) {
                if(mActionListener != null) {
                    mActionListener.onBuy(this);
                }
            }
        }
    }

    public static class GroupViewHolder extends ViewHolder {
        public View viewGroup;
        public TextView txtExpires;


        public GroupViewHolder(View itemView, MaptypeGroupRecyclerViewAdapter parent) {
            super(itemView, parent);
            txtExpires = itemView.findViewById(R.id.tvExpires);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Parcelable item = mData.get(position);
        if(item instanceof Maptype) {
            final Maptype maptype = (Maptype) item;

            String url = StringUtils.nullToBlank(maptype.getThumbnailUrl());

            Picasso.with(mContext).load(Uri.parse(url)).into(holder.imgThumbnail);
            holder.txtName.setText(maptype.getName());

            String copyright = "<u>" + maptype.getCopyright() + "</u>";
            holder.txtCopyright.setText(Html.fromHtml(copyright));
            holder.txtCopyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the browser only for a non-null URL that starts with "http", which
                    // also covers "https".
                    if(maptype.getCopyrightUrl() != null && maptype.getCopyrightUrl().startsWith("http")) {
                        IntentUtils.sendBrowserIntent(getContext(), maptype.getCopyrightUrl());
                    }
                }
            });

            // A subscribed map type is shown at full opacity, enabled, with its radio checked when
            // its id matches the selected one. An unsubscribed one is at half opacity, disabled,
            // with its radio hidden and unchecked. The buy button is hidden in both cases, because
            // buying happens on the group row.
            if(maptype.isSubscribed()) {
                holder.imgThumbnail.setAlpha(1.0f);
                holder.llInfo.setAlpha(1.0f);
                // A disabled item view does not deliver its click to the listener, so only
                // subscribed map types can be picked.
                holder.viewGroup.setEnabled(true);
                holder.rdbSelected.setChecked(maptype.getMaptypeId().equals(StringUtils.nullToBlank(selectedMaptypeId)));
                holder.rdbSelected.setEnabled(true);
                holder.rdbSelected.setVisibility(View.VISIBLE);
                holder.btnBuy.setVisibility(View.GONE);
            }
            else {
                holder.imgThumbnail.setAlpha(0.5f);
                holder.llInfo.setAlpha(0.5f);
                holder.viewGroup.setEnabled(false);
                holder.rdbSelected.setChecked(false);
                holder.rdbSelected.setEnabled(false);
                holder.rdbSelected.setVisibility(View.GONE);
                holder.btnBuy.setVisibility(View.GONE);
            }

            holder.listObject = maptype;
            // The stored position is the index in the flattened list, group headers included;
            // group rows get -1 instead.
            holder.position = position;
        }
        else {
            MaptypeGroup group = (MaptypeGroup) item;
            GroupViewHolder groupHolder = (GroupViewHolder) holder;

            groupHolder.txtName.setText(group.getName());

            // Three cases. A subscribed group with an expiry date and no auto-renew shows the date
            // in the short locale format. A subscribed group with auto-renew shows the auto-renew
            // text. Anything else hides the line, including a subscribed group without a date or
            // auto-renew.
            if(group.isSubscribed() && group.getExpirationDate() != null && !group.isAutoRenew()) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                groupHolder.txtExpires.setText(mContext.getString(R.string.word_subscription_remaining_time, df.format(group.getExpirationDate().getTime())));
                groupHolder.txtExpires.setVisibility(View.VISIBLE);
            }
            else if(group.isSubscribed() && group.isAutoRenew()) {
                groupHolder.txtExpires.setText(R.string.word_autorenew);
                groupHolder.txtExpires.setVisibility(View.VISIBLE);
            }
            else {
                groupHolder.txtExpires.setVisibility(View.GONE);
            }

            if(group.isSubscribed()) {
                groupHolder.btnBuy.setVisibility(View.GONE);
                // Subscribed groups get the accent background, and unsubscribed ones get gray.
                groupHolder.llInfo.setBackgroundColor(App.getGlobalResources().getColor(R.color.colorAccent));
            }
            else {
                // The buy button appears only on unsubscribed groups, and only when the account
                // manager reports an account.
                if(GLVSityAccountDataManager.instance().hasAccount()) {
                    groupHolder.btnBuy.setVisibility(View.VISIBLE);
                }
                else {
                    groupHolder.btnBuy.setVisibility(View.GONE);
                }
                groupHolder.llInfo.setBackgroundColor(Color.GRAY);
            }

            groupHolder.listObject = group;
            // -1 marks a header row, which has no map type position.
            groupHolder.position = -1;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Receives taps on a group's buy button. The holder passed in has listObject set to the
     * MaptypeGroup.
     */
    public interface OnActionListener {
        public void onBuy(ViewHolder viewHolder);
    }

    /**
     * Only stores the id and does not notify the adapter, so the radios change only after the
     * caller refreshes the list.
     */
    public void setSelectedMaptypeId(String maptypeId) {
        selectedMaptypeId = maptypeId;
    }

}
