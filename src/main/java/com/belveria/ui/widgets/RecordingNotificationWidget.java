package com.belveria.ui.widgets;

import android.content.Context;
import android.widget.RemoteViews;

import com.belveria.data.Record;

/**
 * Builds the views of the recording notification for a record.
 */
public abstract class RecordingNotificationWidget {

    protected Context mContext;
    protected Record mRecord;

    public RecordingNotificationWidget(Context context, Record record) {
        mContext = context;
        mRecord = record;
    }

    public abstract RemoteViews build();
}
