/*
 * Returns a new ArrayList copy of the collection minus elements that have a deletion date;
 * elements must be Deletable or the cast throws, and null input gives null.
 */
package com.fenvelin.belveria.apiclient.resources;

import com.fenvelin.belveria.entities.Deletable;

import java.util.ArrayList;
import java.util.Collection;

public class DeletedFilter {

    public static ArrayList filterDeletedItems(Collection collection) {
        if (collection == null) return null;
        ArrayList list = new ArrayList(collection);
        int i=0;
        while(i < list.size()){
            if(((Deletable)list.get(i)).getDeletionDate()!=null){
                list.remove(i);
            }
            else i++;
        }
        return list;
    }
}
