/*
 * Pairs a platform profile with its SSO account in one serializable bean that Jackson fills from
 * JSON; the two parts are set independently and either can be null.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.ssoclient.sityapi.Users;
import java.io.Serializable;

/**
 * A platform user with its SSO account, as getUserDetails returns them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private STUsers user;
    private Users ssouser;

    public STUsers getUser() {
        return user;
    }

    public void setUser(STUsers user) {
        this.user = user;
    }

    public Users getSsouser() {
        return ssouser;
    }

    public void setSsouser(Users ssouser) {
        this.ssouser = ssouser;
    }

    @Override
    public String toString() {
        // Prints only the profile through its own toString, such as
        // "UserDetails[user=STUsers[id=5]]", or "UserDetails[user=null]" when it is unset; the SSO
        // account is never printed.
        return "UserDetails[user=" + user + "]";
    }
}
