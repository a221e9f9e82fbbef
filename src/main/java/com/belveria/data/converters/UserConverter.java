package com.belveria.data.converters;

import com.belveria.data.User;
import com.fenvelin.belveria.entities.STUsers;

/**
 * Platform user to the app's User, named by the name the user publishes under.
 */
public class UserConverter extends BasicEntityConverter<STUsers, User> {

    @Override
    public User convert(STUsers in) throws EntityConverterException {
        if (in == null || in.getIdUser() == null) return null;
        User user = new User(in.getIdUser(), in.getPublishName() != null ? in.getPublishName() : in.getUsername());
        user.setIconUrl(in.getIconUrl());
        return user;
    }
}
