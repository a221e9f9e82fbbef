/*
 * Converts a platform folder to the app's Folder with its owner and its trail and place counts.
 */
package com.belveria.data.converters;

import com.belveria.data.Folder;
import com.belveria.data.User;
import com.fenvelin.belveria.entities.Folders;

/**
 * Platform folder to the app's Folder, owned by its user.
 */
public class FolderConverter extends BasicEntityConverter<Folders, Folder> {

    @Override
    public Folder convert(Folders in) throws EntityConverterException {
        if (in == null || in.getId() == null) return null;
        // A folder with no user id has no owner.
        User owner = in.getIdUser() != null ? new User(in.getIdUser(), in.getUsername()) : null;
        Folder folder = new Folder(in.getId(), in.getName(), owner);
        // Missing counts become 0 rather than null.
        folder.setTrailsCount(in.getTrailsCount() != null ? in.getTrailsCount() : 0);
        folder.setPlacesCount(in.getPoisCount() != null ? in.getPoisCount() : 0);
        return folder;
    }
}
