/*
 * Contract for objects that can start a share from an activity.
 */
package com.belveria.share;

import android.app.Activity;

public interface UserSharable
{
    void share(Activity activity);
}
