/*
 * Grants access when any entry matches: a plain role found among the user's semicolon-separated
 * roles, or a RolesAnd group whose check passes. An empty string as the first entry accepts every
 * user.
 */
package com.fenvelin.ssoclient.sityapi;

public class RolesOr implements RolesGroup {


	private Object[] mRoles;
	
	public RolesOr(String... roles) {
		mRoles = roles;
	}
	
	public RolesOr(RolesAnd... roleAnds) {
		mRoles = roleAnds;
	}

	@Override
	public boolean check(String userRoles) {
		if (mRoles.length >= 1 && mRoles[0].equals("")) return true;
		String[] rolesList = userRoles.split(";");
		boolean found = false;
		for (int i = 0; i < mRoles.length; i++) {
			if (mRoles[i] instanceof String) {
				for (int j = 0; j < rolesList.length; j++) {
					if (mRoles[i].equals(rolesList[j])){
						found = true;
						break;
					}
				}
			}
			else {
				RolesAnd andRoles = (RolesAnd)mRoles[i];
				if (andRoles.check(userRoles)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

}
