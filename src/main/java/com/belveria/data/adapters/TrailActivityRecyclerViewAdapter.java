/*
 * Lists trail activities, showing each one's category icon and name, a difficulty label and bar,
 * and a duration. In editable mode the list gets one extra trailing row with a different layout
 * that invites the user to set or add an activity, and each activity row shows a delete button.
 * The view type is 0 for positions inside the data and 1 for the extra row, which selects both the
 * layout and the holder class. Taps on a row, including the create row, go to the item click
 * listener, and delete taps go to the editable listener. Both listeners are copied into holders
 * when the holders are built.
 */
package com.belveria.data.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.format.DurationFormatter;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.belveria.R;
import com.belveria.data.TrailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class TrailActivityRecyclerViewAdapter extends RecyclerView.Adapter<TrailActivityRecyclerViewAdapter.ViewHolder> {

    private ArrayList<TrailActivity> mData;
    private Context mContext;
    /**
     * Fixed at construction; controls both the extra create row and the visibility of delete
     * buttons.
     */
    private boolean mEditable;

    private OnRecyclerViewItemClickListener mListener = null;
    private EditableTrailActivityRecyclerViewListener mEditableListener = null;

    public TrailActivityRecyclerViewAdapter(Context context, ArrayList<TrailActivity> list) {
        // Defaults to read-only: no create row and hidden delete buttons.
        this(context, list, false);
    }
    public TrailActivityRecyclerViewAdapter(Context context, ArrayList<TrailActivity> list, boolean editable) {
        mContext = context;
        mData = list;
        mEditable = editable;
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }
    public void setEditableListener(EditableTrailActivityRecyclerViewListener editableListener) {
        mEditableListener = editableListener;
    }
    public Context getContext() {
        return mContext;
    }
    private boolean mIsComplexMode;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for positions inside the data; any other type gets the
        // create layout and holder.
        if(viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_activity_large, parent, false);
            return new ViewHolder(v, this);
        }else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_activity_large_create, parent, false);
            return new CreateViewHolder(v, this);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The create row sits at position mData.size(), so it must return before mData.get, which
        // would be out of range there.
        if(holder instanceof CreateViewHolder){
            CreateViewHolder createHolder = (CreateViewHolder) holder;
            // The legend reads as setting the first activity when the list is empty and as adding
            // another one otherwise.
            if(mData.isEmpty()){
                createHolder.txtLegend.setText(R.string.word_set_activity);
            }else {
                createHolder.txtLegend.setText(R.string.word_add_activity);
            }
            return;
        }

        TrailActivity trailActivity = mData.get(position);
        // Without a category, the placeholder icon and an unknown name are shown; with one, the
        // placeholder stays visible while Picasso loads the icon.
        if (trailActivity.getCategory() != null){
            Picasso.with(getContext()).load(Uri.parse(trailActivity.getCategory().getIconUrl()))
                    .placeholder(R.drawable.ic_trail_sity_black_24dp).into(holder.imgCategory);
            holder.txtName.setText(trailActivity.getCategory().getName());
        }else{
            holder.imgCategory.setImageResource(R.drawable.ic_trail_sity_black_24dp);
            holder.txtName.setText(R.string.unknown);
        }


        // Difficulty runs from 0 (very easy) to 4 (very hard); any other value is labelled
        // unknown. For example, 2 shows the average label and sets the bar to 2.
        switch (trailActivity.getDifficulty()){
            case 0:
                holder.txtDifficulty.setText(App.getGlobalResources().getString(R.string.veasy));
                break;
            case 1:
                holder.txtDifficulty.setText(App.getGlobalResources().getString(R.string.easy));
                break;
            case 2:
                holder.txtDifficulty.setText(App.getGlobalResources().getString(R.string.average));
                break;
            case 3:
                holder.txtDifficulty.setText(App.getGlobalResources().getString(R.string.hard));
                break;
            case 4:
                holder.txtDifficulty.setText(App.getGlobalResources().getString(R.string.vhard));
                break;
            default:
                holder.txtDifficulty.setText(App.getGlobalResources().getString(R.string.unknown));
                break;
        }
        // The bar gets the raw difficulty, so it moves in step with the label above.
        holder.prgDifficulty.setProgress(trailActivity.getDifficulty());

        // A negative duration means unknown. For example, 90 minutes becomes 5400 seconds, and
        // multiplying by 60L keeps the arithmetic in long.
        if(trailActivity.getDuration() >= 0){
            DurationFormatter formatter = new DurationFormatter(DurationFormatter.STYLE_WORDS, Locale.getDefault());
            // duration is stored in minutes, the formatter expects seconds
            holder.txtDuration.setText(formatter.format(trailActivity.getDuration() * 60L));
            holder.llDuration.setVisibility(View.VISIBLE);
        }else{
            holder.txtDuration.setText(App.getGlobalResources().getString(R.string.unknown));
        }

        // Delete buttons exist only in layouts that include imbDelete, hence the null check.
        if(mEditable && holder.imbDelete != null){
            holder.imbDelete.setVisibility(View.VISIBLE);
        }

        // Lets listeners identify the tapped activity; create rows return before this step, so
        // their listObject stays null.
        holder.listObject = trailActivity;
    }

    @Override
    public int getItemCount() {
        // For example, three activities in editable mode give four rows: positions 0 to 2 have
        // type 0 and position 3 is the create row.
        int num = mData.size();
        // editable lists get an extra trailing "create" item
        if(mEditable) return num + 1;
        return num;
    }

    @Override
    public int getItemViewType(int position) {
        if(position < mData.size()) return 0;
        else return 1;
    }

    /**
     * Holds the views of one activity row and routes taps on the whole row and on the delete
     * button to the matching listener, passing itself.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TrailActivity listObject;

        public View viewGroup;
        protected OnRecyclerViewItemClickListener mListener;
        protected EditableTrailActivityRecyclerViewListener mEditableListener;

        public ImageView imgCategory;
        public TextView txtName;
        public ProgressBar prgDifficulty;
        public TextView txtDifficulty;
        public TextView txtDuration;
        public LinearLayout llDuration;
        public ImageButton imbDelete;

        public ViewHolder(View view, TrailActivityRecyclerViewAdapter adapter) {
            super(view);
            viewGroup = view;
            viewGroup.setOnClickListener(this);
            // Listeners are copied here, so call setListener and setEditableListener before the
            // list builds its rows.
            mListener = adapter.mListener;
            mEditableListener = adapter.mEditableListener;

            imgCategory = view.findViewById(R.id.imgCategory);
            txtDuration = view.findViewById(R.id.txtDuration);
            prgDifficulty = view.findViewById(R.id.prgDifficulty);
            txtDifficulty = view.findViewById(R.id.txtDifficulty);
            llDuration = view.findViewById(R.id.llDuration);
            txtName = view.findViewById(R.id.txtName);
            imbDelete = view.findViewById(R.id.imbDelete);
            if(imbDelete != null){
                // INVISIBLE rather than GONE keeps the button's space, so rows line up the same
                // way in both modes.
                if(adapter.mEditable) imbDelete.setVisibility(View.VISIBLE);
                else imbDelete.setVisibility(View.INVISIBLE);
                imbDelete.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == viewGroup) {
                if (mListener != null) {
                    mListener.onItemClicked(this);
                }
            }else if(v == imbDelete){
                if(mEditableListener != null){
                    mEditableListener.onDeleteItem(this);
                }
            }
        }
    }

    /**
     * Holder for the trailing create row; it overrides onClick so any tap it receives is reported
     * as an item click.
     */
    public static class CreateViewHolder extends TrailActivityRecyclerViewAdapter.ViewHolder implements View.OnClickListener{
        public TextView txtLegend;

        public CreateViewHolder(View view, TrailActivityRecyclerViewAdapter adapter) {
            super(view, adapter);
            viewGroup = view;
            viewGroup.setOnClickListener(this);
            mListener = adapter.mListener;
            txtLegend = view.findViewById(R.id.txtLegend);
        }

        @Override
        public void onClick(View v) {
            // Receivers can tell this row apart from activity rows because it is a
            // CreateViewHolder and its listObject is null.
            if(mListener != null) {
                mListener.onItemClicked(this);
            }
        }
    }

    /**
     * Receives delete taps with the holder, whose listObject identifies the activity.
     */
    public interface EditableTrailActivityRecyclerViewListener{
        void onDeleteItem(ViewHolder holder);
    }

    /**
     * Keeps the given list by reference and redraws every row, including the create row's legend,
     * which depends on emptiness.
     */
    public void setData(ArrayList<TrailActivity> list){
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the item id.
        return position;
    }
}
