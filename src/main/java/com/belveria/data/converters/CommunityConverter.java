/*
 * Converts a platform community to the app's Community with its name, icon URL and description.
 */
package com.belveria.data.converters;

import com.belveria.data.Community;
import com.fenvelin.belveria.entities.Communities;

/**
 * Platform community to the app's Community.
 */
public class CommunityConverter extends BasicEntityConverter<Communities, Community> {

    @Override
    public Community convert(Communities in) throws EntityConverterException {
        // A null entity, or one with no id, converts to null.
        if (in == null || in.getId() == null) return null;
        Community community = new Community(in.getId(), in.getName());
        community.setIconUrl(in.getIconUrl());
        community.setDescription(in.getDescription());
        return community;
    }
}
