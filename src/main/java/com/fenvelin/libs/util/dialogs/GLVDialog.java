package com.fenvelin.libs.util.dialogs;

import android.os.Bundle;

/**
 * A dialog as its host activity sees it in the callbacks of ActivitySimpleDialogListener: the tag
 * it was shown with and the values it hands back.
 */
public interface GLVDialog {
    int getDialogTag();

    Bundle getBundle();
}
