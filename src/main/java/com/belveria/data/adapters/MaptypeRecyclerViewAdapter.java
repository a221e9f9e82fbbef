package com.belveria.data.adapters;

import android.content.Context;
import android.net.Uri;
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

import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.util.StringUtils;
import com.fenvelin.libs.util.android.IntentUtils;
import com.belveria.R;
import com.belveria.data.Maptype;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MaptypeRecyclerViewAdapter extends RecyclerView.Adapter<MaptypeRecyclerViewAdapter.ViewHolder> {

    private ArrayList<Maptype> mData;
    private Context mContext;

    private OnRecyclerViewItemClickListener mListener = null;
    private OnActionListener mActionListener = null;
    /**
     * Id of the map type whose radio button is checked; null means no selection.
     */
    private String selectedMaptypeId = null;

    public MaptypeRecyclerViewAdapter(Context context, ArrayList<Maptype> list) {
        mContext = context;
        mData = list;
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setActionListener(OnActionListener listener){
        mActionListener = listener;
    }
    public Context getContext() {
        return mContext;
    }
    private boolean mIsComplexMode;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_maptype, parent, false);
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Maptype maptype = mData.get(position);
        // A missing URL is normalised first so Uri.parse is never handed null.
        String thumbnailUrl = StringUtils.nullToBlank(maptype.getThumbnailUrl());
        Picasso.with(mContext).load(Uri.parse(thumbnailUrl)).into(holder.imgThumbnail);
        holder.txtName.setText(maptype.getName());
        // Wrapping the credit in <u> and parsing it as HTML renders it underlined, so it reads as
        // a link.
        holder.txtCopyright.setText(Html.fromHtml("<u>" + maptype.getCopyright() + "</u>"));
        holder.txtCopyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "http" prefix check covers both http and https; any other or missing URL
                // makes the tap do nothing.
                if(maptype.getCopyrightUrl() != null && maptype.getCopyrightUrl().startsWith("http")){
                    IntentUtils.sendBrowserIntent(getContext(), maptype.getCopyrightUrl());
                }
            }
        });

        // Both branches set every visual state explicitly because holders are recycled, so values
        // from a previously bound map type would otherwise carry over.
        if(maptype.isSubscribed()){
            holder.imgThumbnail.setAlpha(1f);
            holder.llInfo.setAlpha(1);
            holder.viewGroup.setEnabled(true);

            // The stored selection is passed through nullToBlank before comparing, so a null
            // selection does not reach equals.
            holder.rdbSelected.setChecked(maptype.getMaptypeId().equals(StringUtils.nullToBlank(selectedMaptypeId)));
            holder.rdbSelected.setEnabled(true);
            holder.rdbSelected.setVisibility(View.VISIBLE);

            holder.btnBuy.setVisibility(View.GONE);
        }else {
            holder.imgThumbnail.setAlpha(0.5f);
            holder.llInfo.setAlpha(0.5f);
            holder.viewGroup.setEnabled(false);

            holder.rdbSelected.setChecked(false);
            holder.rdbSelected.setEnabled(false);
            holder.rdbSelected.setVisibility(View.GONE);
            // Buying is offered only to signed-in users; without an account, locked map types show
            // no action.
            if(GLVSityAccountDataManager.instance().hasAccount()){
                holder.btnBuy.setVisibility(View.VISIBLE);
            }else {
                holder.btnBuy.setVisibility(View.GONE);
            }
        }
        // Keeps the bound item and position on the holder so listeners receiving the holder know
        // which map type was tapped.
        holder.listObject = maptype;
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgThumbnail;
        public TextView txtName;
        public TextView txtCopyright;
        public RadioButton rdbSelected;
        public Button btnBuy;
        public View viewGroup;
        public int position;
        public Maptype listObject;
        public LinearLayout llInfo;
        private OnRecyclerViewItemClickListener mListener;
        private OnActionListener mActionListener;

        /**
         * Copies the adapter's listeners at creation time, so later calls to setListener or
         * setActionListener do not reach holders that already exist.
         */
        public ViewHolder(View view, MaptypeRecyclerViewAdapter adapter) {
            super(view);
            viewGroup = view;
            viewGroup.setOnClickListener(this);
            mListener = adapter.mListener;
            mActionListener = adapter.mActionListener;
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
            txtName = view.findViewById(R.id.tvName);
            txtCopyright = view.findViewById(R.id.txtCopyright);
            llInfo = view.findViewById(R.id.llInfo);
            btnBuy = view.findViewById(R.id.btnBuy);
            btnBuy.setOnClickListener(this);
            rdbSelected = view.findViewById(R.id.rdbSelected);
            // The radio button is made non-focusable and non-clickable so taps fall through to the
            // row; its checked state changes only on rebinding.
            rdbSelected.setFocusable(false);
            rdbSelected.setFocusableInTouchMode(false);
            rdbSelected.setClickable(false);
        }

        @Override
        public void onClick(View v) {
            if(v == viewGroup){
                if (mListener != null) {
                    mListener.onItemClicked(this);
                }
            }else if(v == btnBuy){
                if(mActionListener != null){
                    mActionListener.onBuy(this);
                }
            }
        }
    }

    /**
     * Takes effect when rows are next bound; this method does not refresh visible rows itself.
     */
    public void setSelectedMaptypeId(String maptypeId){
        selectedMaptypeId = maptypeId;
    }

    public interface OnActionListener{
        void onBuy(MaptypeRecyclerViewAdapter.ViewHolder holder);
    }
}
