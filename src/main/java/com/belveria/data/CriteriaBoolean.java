package com.belveria.data;

/**
 * A yes-or-no search criterion, shown to the user by its name.
 */
public class CriteriaBoolean {

    private final String mName;

    public CriteriaBoolean(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
