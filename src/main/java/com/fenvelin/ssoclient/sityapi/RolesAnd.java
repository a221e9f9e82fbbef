package com.fenvelin.ssoclient.sityapi;

public class RolesAnd implements RolesGroup {



	/**
	 * roles looked up in the user's roles
	 */
	private String[] mRoles;
	
	public RolesAnd(String... roles) {
		mRoles = roles;
	}

	@Override
	public boolean check(String userRoles) {
		// userRoles is a semicolon-separated list. A first role of "" accepts every user, and no
		// roles at all gives false.
		if (mRoles.length >= 1 && mRoles[0].equals("")) return true;
		String[] rolesList = userRoles.split(";");
		boolean found = false;
		for (int i = 0; i < mRoles.length; i++) {
			found = false;
			for (int j = 0; j < rolesList.length; j++) {
				if (mRoles[i].equals(rolesList[j])) {
					found = true;
					break;
				}
			}
			// every role must be among the user's roles
			if (!found) return false;
		}
		return found;
	}

}
