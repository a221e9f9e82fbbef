/*
 * Turns the live state of a ProjectionLocationManager into progress for display: a state code, a
 * text of distance travelled against trail length, and a percentage. It keeps no copy of that
 * state, so each call reads the manager's newest projection, its last on-trail projection and its
 * on-track flag at that moment.
 */
package com.belveria.location;

import com.fenvelin.apps.belveria.BelveriaApp;
import com.fenvelin.libs.format.DistanceFormatter;
import com.belveria.R;
import com.belveria.utils.DistanceFormatterFactory;

public class NavigationInfo {

    private ProjectionLocationManager mMan;
    private String mTextInfo;

    public static final int STATE_WAITING_FOR_GPS = 200;
    public static final int  STATE_JOIN_TRAIL_TO_BEGIN = 201;
    public static final int STATE_ON_TRAIL = 202;
    public static final int STATE_WAS_ON_TRAIL = 203;

    NavigationInfo(ProjectionLocationManager man){
        mMan = man;
    }

    /**
     * Once the user has left the trail, the text uses the last on-trail projection, so the figure
     * stays at the last known progress. While on the trail it uses the newest projection. In every
     * other state the travelled part shows as a question mark.
     */
    public String getTextInfo(){
        String text;
        switch (getStateInfo()) {
            case STATE_WAS_ON_TRAIL:
                text = getTextForProjectionInformation(mMan.getLastValidProjectionInformation());
                break;

            case STATE_ON_TRAIL:
                text = getTextForProjectionInformation(mMan.getLastProjectionInformation());
                break;

            case STATE_JOIN_TRAIL_TO_BEGIN:
                text = getTextForProjectionInformation(null);
                break;

            default:
                text = getTextForProjectionInformation(null);
                break;
        }
        return text;
    }

    /**
     * The state is waiting for GPS until the manager has any projection. After that it is on-trail
     * when the newest projection was on the trail, was-on-trail when an earlier one was, and
     * join-trail otherwise. The on-track flag is set together with the newest projection, so it is
     * not null when read here.
     */
    public int getStateInfo(){
        int state;
        if(mMan == null || mMan.getLastProjectionInformation() == null) state = STATE_WAITING_FOR_GPS;
        else if(!mMan.getLastProjectionInformation().equals(null)) {
            if (mMan.isOnTrack())
                state = STATE_ON_TRAIL;
            else {
                if (mMan.getLastValidProjectionInformation() == null)
                    state = STATE_JOIN_TRAIL_TO_BEGIN;
                else if (!mMan.getLastValidProjectionInformation().equals(null)) {
                    state = STATE_WAS_ON_TRAIL;
                } else
                    state = STATE_JOIN_TRAIL_TO_BEGIN;
            }
        } else
            state = STATE_WAITING_FOR_GPS;

        return state;
    }

    private String getTextForProjectionInformation(ProjectionLocationManager.ProjectionInformation pi){
        String text = "";

        DistanceFormatter f = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_PRECISE);
        double distTotal = mMan.getTotalDistance();

        String traveledDistance;
        if(pi == null) traveledDistance = "?";
        else {
            // The travelled part is formatted without a unit and the total with one, giving text
            // of the form travelled / total unit, followed by the covered word from resources.
            f.setUnitDisplay(false);
            traveledDistance = f.format((int) pi.getTraveledDistance());
        }

        text += traveledDistance;
        text += " / ";

        f.setUnitDisplay(true);
        String totalDistance = f.format((int) distTotal);
        text += totalDistance;
        text += " ";

        text += BelveriaApp.getGlobalResources().getString(R.string.word_covered);

        return text;
    }

    /**
     * Prefers the last on-trail projection and falls back to the newest one; for example, 750
     * travelled of 3000 gives 25. Any exception, such as having no projection yet, yields 0. A
     * zero total with zero travelled gives NaN, which the int cast turns into 0.
     */
    public int getCurrentPercentage(){
        try {
            ProjectionLocationManager.ProjectionInformation pi = mMan.getLastValidProjectionInformation();
            if (pi == null) pi = mMan.getLastProjectionInformation();
            return (int) (pi.getTraveledDistance() / pi.getTotalDistance() * 100.0);
        }catch (Exception e){
        }
        return 0;
    }

    public int getProgressPercentage(){
        return 0;
    }

}
