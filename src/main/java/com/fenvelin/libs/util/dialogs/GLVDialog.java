package com.fenvelin.libs.util.dialogs;

import android.os.Bundle;

/**
 * A dialog as its host activity sees it: the tag it was shown under and the data it gives back.
 */
public interface GLVDialog {
    int getDialogTag();

    Bundle getBundle();
}
