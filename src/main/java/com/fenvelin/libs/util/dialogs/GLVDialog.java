package com.fenvelin.libs.util.dialogs;

import android.os.Bundle;

/**
 * A dialog of the app as its host activity sees it: the tag it was opened with and what it
 * carries back.
 */
public interface GLVDialog {

    int getDialogTag();

    Bundle getBundle();
}
