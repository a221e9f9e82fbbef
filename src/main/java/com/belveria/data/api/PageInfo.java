/*
 * Tracks pagination state for one query: page number, page size, page count, total results and the
 * id of the last item seen. Callers move through pages with nextPage, previousPage and firstPage,
 * turn the state into PaginatedQueryParams with buildObjectForAPI (also used for the local
 * database), and feed each reply back through mergeWithPaginatedQueryResult, which updates the
 * counts and the last id for the next request. Each page move that actually happens clears the
 * cancelled flag. Parcel support writes four ints and a tagged last id in a fixed order that the
 * Parcel constructor mirrors.
 */
package com.belveria.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvelin.libs.sityapi.Identifiable;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryParams;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;

public class PageInfo implements Parcelable, QueryCommandable{

    private int mPageNumber;
    private int mItemsPerPage;
    private int mMaxPages;
    private int mTotalResults = Integer.MAX_VALUE;
    private boolean mCancelled = false;

    /**
     * Id of the last result on the last merged page; only an Integer, Long or String id is written
     * to a parcel.
     */
    private Object mLastIDResult;
    /**
     * Class name of that id, set only by mergeWithPaginatedQueryResult.
     */
    private String mLastIDResultType;

    public static final int DEFAULT_ITEMS_PER_PAGE = 10;

    /**
     * By assigning "none" to this attribute, no pagination parameters are built for the query.
     */
    public static final PageInfo NONE = new PageInfo(1, -1, -1, null);

    /**
     * By assigning this attribute to the pageInfo of a retrieve result, we say that we only want the count of the results.
     */
    public static final PageInfo COUNT_ONLY = new PageInfo(Integer.MAX_VALUE, 1, 1, null);

    public PageInfo(int pageNumber, int itemsPerPage, int maxPages, Object lastIDResult) {
        mPageNumber = pageNumber;
        mItemsPerPage = itemsPerPage;
        mMaxPages = maxPages;
        mLastIDResult = lastIDResult;
        mTotalResults = 0;
    }

    public PageInfo(int itemsPerPage){
        // The last id starts as the Integer -1 rather than null, so buildObjectForAPI sends -1 as
        // the last result id until firstPage or a merge replaces it; max pages of -1 also keeps
        // nextPage from moving until a merge sets a page count.
        this(1, itemsPerPage, -1, -1);
    }

    public int getPageNumber(){
        return mPageNumber;
    }

    public int getMaxPages(){
        return mMaxPages;
    }

    public int getTotalResultsCount(){return mTotalResults;}

    public Object getLastIDResult(){return mLastIDResult;}

    public boolean isCancelled(){
        return mCancelled;
    }

    public void setCancelled(boolean cancelled){
        mCancelled = cancelled;
    }

    public void nextPage(){
        // Moves only below the known page count: with max 3, page 2 goes to 3 and page 3 stays 3;
        // COUNT_ONLY, at page Integer.MAX_VALUE with max 1, never moves.
        if(mPageNumber < mMaxPages) {
            mPageNumber++;
            mCancelled = false;
        }
    }

    public void previousPage(){
        // Lower bound is 0: page 1 goes to 0 and page 0 stays 0.
        if(mPageNumber > 0) {
            mPageNumber--;
            mCancelled = false;
        }
    }

    public void firstPage(){
            mPageNumber = 1;
            mCancelled = false;
            // Clearing the last id means the next request carries no last-result id.
            mLastIDResult = null;
    }

    @Override
    public PaginatedQueryParams buildObjectForAPI() {
        // A page size of zero or less, as in NONE, means no pagination parameters at all.
        if(mItemsPerPage <= 0) return null;
        else{
            PaginatedQueryParams apiInput = new PaginatedQueryParams();
            apiInput.setPageSize(mItemsPerPage);
            apiInput.setPageNumber(mPageNumber);

            // The cast unboxes an Integer, so a Long or String id reaching this line would throw
            // ClassCastException.
            if(mLastIDResult != null) apiInput.setLastResultId((int)mLastIDResult);

            return apiInput;
        }
    }

    @Override
    public PaginatedQueryParams buildObjectForLocalDatabase() {
        return buildObjectForAPI();
    }

    public void mergeWithPaginatedQueryResult(PaginatedQueryResult apiResult){
        if(apiResult == null) return;

        // Each null field in the reply leaves the current value in place.
        if(apiResult.getMaxPages() != null)
            mMaxPages = apiResult.getMaxPages();

        if(apiResult.getPageNumber() != null)
            mPageNumber = apiResult.getPageNumber();

        if(apiResult.getTotalResults() != null)
            mTotalResults = apiResult.getTotalResults();
        else
            mTotalResults = apiResult.getResults().size();

        if(apiResult.getResults().size() > 0){
            // Only the final item is checked; if it is not Identifiable the previous last id is
            // kept.
            Object potentialLastElement = apiResult.getResults().get(apiResult.getResults().size()-1);
            if(potentialLastElement instanceof Identifiable){
                mLastIDResult = ((Identifiable)potentialLastElement).getId();
                mLastIDResultType = mLastIDResult.getClass().toString();
            }
        }
    }

    @SuppressWarnings("all")
    protected PageInfo(Parcel in) {
        // Field order must match writeToParcel; mCancelled is not written, so a restored instance
        // starts uncancelled.
        mPageNumber = in.readInt();
        mMaxPages = in.readInt();
        mItemsPerPage = in.readInt();
        mTotalResults = in.readInt();

        mLastIDResultType = in.readString();
        // A null tag means no id was written, so nothing more is read and the id stays null; tags
        // are compared with Class.toString output such as "class java.lang.Integer", and an
        // unmatched tag also leaves the id null.
        if(mLastIDResultType != null){
            if(mLastIDResultType.equals(Integer.class.toString())){
                mLastIDResult = in.readInt();
            }else if(mLastIDResultType.equals(Long.class.toString())){
                mLastIDResult = in.readLong();
            }else if(mLastIDResultType.equals(String.class.toString())){
                mLastIDResult = in.readString();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("all")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPageNumber);
        dest.writeInt(mMaxPages);
        dest.writeInt(mItemsPerPage);
        dest.writeInt(mTotalResults);

        // Tag string first, then the value, so the reader knows which read call to use.
        if(mLastIDResult instanceof Integer){
            dest.writeString(Integer.class.toString());
            dest.writeInt((Integer)mLastIDResult);
        }else if(mLastIDResult instanceof Long){
            dest.writeString(Long.class.toString());
            dest.writeLong((Long)mLastIDResult);
        }else if(mLastIDResult instanceof String){
            dest.writeString(String.class.toString());
            dest.writeString((String)mLastIDResult);
        }else{
            // no id (after firstPage): the reader still reads the type tag
            dest.writeString(null);
        }
    }

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };
}
