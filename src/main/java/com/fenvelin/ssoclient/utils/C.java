package com.fenvelin.ssoclient.utils;

/**
 * Constants of the single sign-on client. The SSO server is the app's server (system property
 * "belveria.server", its base URL) under /sso/.
 */
public class C {

    /** Login page of the SSO server; ends with "/", the native sign-in paths are appended. */
    public static String sso_login_host = System.getProperty("belveria.server", "http://localhost") + "/sso/";
}
