package com.belveria.data.entities;

/**
 * A row of the local index of trails and places: which object ("trail" or "place", and its id) is
 * in which offline state. States 0 to 100 are the progress of a download.
 */
public class ObjectIndex {

    public static final String TYPE_TRAIL = "trail";
    public static final String TYPE_PLACE = "place";

    /** Stored for offline use. */
    public static final int STATE_STORED = 101;
    /** Waiting in the download queue. */
    public static final int STATE_QUEUED = -1;
    /** The download failed; it can be retried. */
    public static final int STATE_DOWNLOAD_FAILED = -2;
    /** Not stored (never downloaded, or cleared). */
    public static final int STATE_NOT_STORED = -3;
    /** Created on the device, waiting to be uploaded. */
    public static final int STATE_UPLOAD_WAITING = -4;
    /** The upload stopped; it resumes where it was. */
    public static final int STATE_UPLOAD_INTERRUPTED = -5;
    /** Being uploaded. */
    public static final int STATE_UPLOADING = -6;
    /** Uploaded, the platform is processing it. */
    public static final int STATE_UPLOAD_PROCESSING = -7;
    /** The upload failed; it has to be sent again. */
    public static final int STATE_UPLOAD_FAILED = -8;
    /** Uploaded, its photos wait to be uploaded. */
    public static final int STATE_MEDIA_UPLOAD_WAITING = -10;
    /** Its photos are being uploaded. */
    public static final int STATE_MEDIA_UPLOADING = -11;
    /** The upload of its photos failed. */
    public static final int STATE_MEDIA_UPLOAD_FAILED = -12;

    private final String mType;
    private final long mID;
    private final int mState;

    public ObjectIndex(String type, long id, int state) {
        mType = type;
        mID = id;
        mState = state;
    }

    public String getType() {
        return mType;
    }

    public long getID() {
        return mID;
    }

    public int getState() {
        return mState;
    }

    /**
     * @return true when the object itself is uploaded and its photos still have to be
     */
    public static boolean isWaitingForMediaUpload(int state) {
        return state <= STATE_MEDIA_UPLOAD_WAITING && state >= STATE_MEDIA_UPLOAD_FAILED;
    }
}
