/*
 * Builds the content of a tall recording notification from mRecord and mContext, which come from
 * the parent widget class. Six measure slots are filled from MeasureDisplayer using the saved
 * MeasurePreferences. A header line names the record state, and a play/pause button starts
 * GPSRecorderService with a start or pause action through obtainPendingIntentAction.
 */
package com.belveria.ui.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.android.AndroidUtils;
import com.belveria.R;
import com.belveria.data.Record;
import com.belveria.data.measure.DisplayType;
import com.belveria.data.measure.MeasureDisplayer;
import com.belveria.data.measure.MeasurePreferences;
import com.belveria.data.measure.ObjectDisplay;
import com.belveria.data.measure.TextDisplay;
import com.belveria.service.GPSRecorderService;

import java.util.List;

public class TallRecordingNotificationWidget extends RecordingNotificationWidget
{

    public TallRecordingNotificationWidget(Context context, Record record)
    {
        super(context, record);
    }

    @Override
    public RemoteViews build()
    {
        // Without a record no views are built and callers get null.
        if(mRecord == null)
        {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_notification_record_2);

        MeasurePreferences mp = MeasurePreferences.fromPreferences();

        MeasureDisplayer displayer = new MeasureDisplayer(mRecord, mp);
        List<ObjectDisplay> displays = displayer.getDisplays();
        ObjectDisplay display;
        // Assumes getDisplays returns at least six entries, or get(i) throws
        // IndexOutOfBoundsException. A non-text display is rebuilt as a TextDisplay for the same
        // identifier and written back into the list, so the casts below hold.
        for(int i=0; i<6; i++)
        {
            display = displays.get(i);
            if(!(display instanceof TextDisplay)){
                displays.set(i, displayer.buildDisplay(display.getIdentifier(), DisplayType.TextDisplay));
            }

            // Layout slots are 1-based: i = 0 resolves the ids named txtMeasureName1 and
            // txtMeasureValue1 by name from R.id.
            int m = i + 1;
            String resIdNameTitle = "txtMeasureName" + m;
            String resIdNameValue = "txtMeasureValue" + m;

            int idTitle = AndroidUtils.getResourceIdFromResourceName(resIdNameTitle, R.id.class);
            int idValue = AndroidUtils.getResourceIdFromResourceName(resIdNameValue, R.id.class);

            remoteViews.setTextViewText(idTitle, displays.get(i).getTitle());
            remoteViews.setTextViewText(idValue, ((TextDisplay)displays.get(i)).getValue() + " " + ((TextDisplay)displays.get(i)).getUnit());
        }

        String title = null;
        // Paused is tested before getState, so a paused record always shows the paused title and a
        // start button. If no branch matches, title stays null and the header text is set to null.
        if(mRecord.isPaused())
        {
            title = App.getGlobalResources().getString(R.string.recording) + " " +
                    App.getGlobalResources().getString(R.string.app_name) +
                    " \u2022 " + App.getGlobalResources().getString(R.string.word_record_state_paused);
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_play_arrow_white_24dp);
            remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, obtainPendingIntentAction(50, "start"));
        }
        else if(mRecord.getState() == Record.STATE_READY)
        {
            title = App.getGlobalResources().getString(R.string.recording) + " " +
                    App.getGlobalResources().getString(R.string.app_name) +
                    " \u2022 " + App.getGlobalResources().getString(R.string.word_record_state_ready);
            // No icon is set here, so the button keeps the image from the layout.
            remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, obtainPendingIntentAction(50, "start"));
        }
        else if(mRecord.getState() == Record.STATE_IN_PROGRESS)
        {
            title = App.getGlobalResources().getString(R.string.recording) + " " +
                    App.getGlobalResources().getString(R.string.app_name) +
                    " \u2022 " + App.getGlobalResources().getString(R.string.word_record_state_in_progress);
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_pause_white_24dp);
            // Pause uses request code 51 and start uses 50, which keeps the two PendingIntents
            // apart.
            remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, obtainPendingIntentAction(51, "pause"));
        }
        else if(mRecord.getState() == Record.STATE_ENDED)
        {
            title = App.getGlobalResources().getString(R.string.recording) + " " +
                    App.getGlobalResources().getString(R.string.app_name) +
                    " \u2022 " + App.getGlobalResources().getString(R.string.word_record_state_end);
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_play_arrow_white_24dp);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            remoteViews.setViewVisibility(R.id.btnPlayPause, View.INVISIBLE);
        }
        remoteViews.setTextViewText(R.id.txtRecord, title);

        return remoteViews;
    }

    /**
     * Builds a PendingIntent for the notification action.
     */
    private PendingIntent obtainPendingIntentAction(int requestCode, String action)
    {
        // The action travels only as the last segment of the data URI, so intents for start and
        // pause differ by their data.
        Intent notificationIntent = new Intent(mContext, GPSRecorderService.class);
        Uri uri = Uri.parse("belveria://recorder/" + action );
        notificationIntent.setData(uri);
        return PendingIntent.getService(mContext, requestCode, notificationIntent, 0);
    }
}
