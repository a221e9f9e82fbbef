/*
 * Two value holders for download tracking. UpdateBindings snapshots a map of URIs to progress into
 * index-aligned lists, and EntryBinding sorts entry ids into one list per table name.
 */
package com.belveria.service;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Internal class for tracking downloads.
 */
public class DownloadBindings
{
    /**
     * Holds the URIs of items being downloaded and their current progress.
     */
    public static class UpdateBindings
    {
        private ArrayList<Uri> mUris;
        private ArrayList<Integer> mProgress;

        /**
         * Both lists are filled in the same loop, so index i in each refers to the same entry.
         * Their order follows the HashMap's iteration, not insertion, and later changes to the map
         * do not reach this snapshot.
         */
        public UpdateBindings(HashMap<Uri, Integer> pendings)
        {
            mUris = new ArrayList<>();
            mProgress = new ArrayList<>();
            for (Uri uri : pendings.keySet())
            {
                mUris.add(uri);
                mProgress.add(pendings.get(uri));
            }
        }

        public int getProgressAtIndex(int index)
        {
            // The stored Integer is unboxed, so a null progress taken from the map throws here.
            return mProgress.get(index);
        }

        public Uri getUriAtIndex(int index)
        {
            return mUris.get(index);
        }

        /**
         * Valid indices for both getters run from 0 to size()-1.
         */
        public int size()
        {
            return mUris.size();
        }
    }

    /**
     * Holds the identifiers of entries, grouped by table.
     */
    public static class EntryBinding
    {
        private ArrayList<Long> mPlacesID;

        private ArrayList<Long> mCommunitiesID;

        private ArrayList<Long> mTrailsID;

        private ArrayList<Long> mCategoriesID;

        private ArrayList<Long> mMediasID;
        public EntryBinding()
        {
            mPlacesID = new ArrayList<>();
            mCommunitiesID = new ArrayList<>();
            mTrailsID = new ArrayList<>();
            mCategoriesID = new ArrayList<>();
            mMediasID = new ArrayList<>();
        }

        /**
         * Table names map to lists as pois to places, and communities, trails, categories and
         * medias to their own lists. Names are case-sensitive, any other name throws
         * IllegalArgumentException, and duplicate ids are kept.
         */
        public void addBinding(String table, long id)
        {
            if (table.equals("pois"))
            {
                mPlacesID.add(id);
            }
            else if (table.equals("communities"))
            {
                mCommunitiesID.add(id);
            }
            else if (table.equals("trails"))
            {
                mTrailsID.add(id);
            }
            else if (table.equals("categories"))
            {
                mCategoriesID.add(id);
            }
            else if (table.equals("medias"))
            {
                mMediasID.add(id);
            }
            else
                throw new IllegalArgumentException("Not one of the requirement tables");
        }

        public int getCount()
        {
            // Sums all five lists, so duplicates count each time; two trails and one poi give 3.
            return mPlacesID.size() + mCommunitiesID.size() + mTrailsID.size() + mCategoriesID.size() + mMediasID.size();
        }

        /**
         * Returns the live list, so changes made through it show up in getCount.
         */
        public ArrayList<Long> getTrailsIdentifiers()
        {
            return mTrailsID;
        }

        public ArrayList<Long> getPlacesIdentifiers()
        {
            return mPlacesID;
        }

        public ArrayList<Long> getCommunitiesIdentifiers()
        {
            return mCommunitiesID;
        }

        public ArrayList<Long> getCategoriesIdentifiers()
        {
            return mCategoriesID;
        }

        public ArrayList<Long> getMediasIdentifiers()
        {
            return mMediasID;
        }
    }
}
