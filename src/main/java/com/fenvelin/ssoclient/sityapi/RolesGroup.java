package com.fenvelin.ssoclient.sityapi;

/**
 * A test on the roles of a user, given as one ';'-separated string.
 */
public interface RolesGroup {
    boolean check(String userRoles);
}
