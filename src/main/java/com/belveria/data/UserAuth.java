package com.belveria.data;

import com.fenvelin.libs.app.App;

/**
 * The user signed in to the app, kept in the preferences "app.user.id" and "app.user.publishName".
 */
public class UserAuth {

    public static final String PREF_USER_ID = "app.user.id";
    public static final String PREF_USER_NAME = "app.user.publishName";

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public static User authenticatedUser() {
        int id = App.getPreferences().getInt(PREF_USER_ID, -2);
        if (id < 0) return null;
        return new User(id, App.getPreferences().getString(PREF_USER_NAME, null));
    }

    /**
     * Signs the given user in, or signs out with null.
     */
    public static void setAuthenticatedUser(User user) {
        if (user == null) {
            App.getPreferences().edit().remove(PREF_USER_ID).remove(PREF_USER_NAME).apply();
        } else {
            App.getPreferences().edit().putInt(PREF_USER_ID, user.getID()).putString(PREF_USER_NAME, user.getName()).apply();
        }
    }
}
