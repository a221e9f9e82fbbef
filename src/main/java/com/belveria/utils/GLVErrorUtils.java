/*
 * Builds a GLVError that always carries the network icon, with one of three localized messages
 * chosen by the kind of exception.
 */
package com.belveria.utils;

import com.belveria.R;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.errors.GLVError;
import com.fenvelin.libs.sityapi.SityAPIException;

import java.io.IOException;

/**
 * Turns an exception into the error the user is shown.
 */
public class GLVErrorUtils {

    public static GLVError encapsulate(Exception e) {
        // A SityAPIException with a cause is judged by that cause. An I/O failure wrapped by the
        // API therefore still reads as an unreachable server.
        Throwable cause = e instanceof SityAPIException && e.getCause() != null ? e.getCause() : e;
        if (cause instanceof IOException) {
            return new GLVError(R.drawable.ic_error_network_48dp, App.getGlobalResources().getString(R.string.error_server_unreachable));
        }
        // A non-zero code means the server answered, and the code is put into the message; for
        // example, code 404 gives the server-answered text filled with 404.
        if (e instanceof SityAPIException && ((SityAPIException) e).getCode() != 0) {
            return new GLVError(R.drawable.ic_error_network_48dp, App.getGlobalResources().getString(R.string.error_server_answered, ((SityAPIException) e).getCode()));
        }
        // This covers anything else, including a SityAPIException whose code is 0.
        return new GLVError(R.drawable.ic_error_network_48dp, App.getGlobalResources().getString(R.string.error_unexpected));
    }
}
