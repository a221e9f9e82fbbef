/*
 * Presents a list of boolean criteria as multiple-choice rows and tracks each one's checked state
 * in an insertion-ordered map, with every entry starting unchecked. Positions are mapped to
 * criteria by copying the map's keys into a list, so row order is the constructor's list order.
 * setChecked updates the map and redraws the list.
 */
package com.belveria.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.belveria.data.CriteriaBoolean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CriteriaBooleanListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private LinkedHashMap<CriteriaBoolean, Boolean> mCriterias;

    public CriteriaBooleanListAdapter (Context context, List<CriteriaBoolean> criterias) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCriterias = new LinkedHashMap<>();

        // Equal criteria share one map key, so duplicates collapse and getCount can be smaller
        // than the input list.
        for (int i = 0; i < criterias.size(); i++) {
            mCriterias.put(criterias.get(i), false);
        }
    }

    public int getCount() {
        return mCriterias.size();
    }

    public Object getItem(int position) {
        // Copies all keys on every call, so each position lookup costs time proportional to the
        // number of criteria.
        ArrayList<CriteriaBoolean> criterias = new ArrayList<>();
        criterias.addAll(mCriterias.keySet());

        return criterias.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, null);

        CriteriaBoolean criteria = (CriteriaBoolean) getItem(position);

        CheckedTextView textView = view.findViewById(android.R.id.text1);

        textView.setText(criteria.getName());
        textView.setChecked(mCriterias.get(criteria));

        return view;
    }

    public void setChecked(int position, boolean checked) {
        CriteriaBoolean criteria = (CriteriaBoolean) getItem(position);
        // Replacing the value of an existing key keeps its place in a LinkedHashMap, so checking a
        // row never reorders the list.
        mCriterias.put(criteria, checked);
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        CriteriaBoolean criteria = (CriteriaBoolean) getItem(position);
        return mCriterias.get(criteria);
    }
}
