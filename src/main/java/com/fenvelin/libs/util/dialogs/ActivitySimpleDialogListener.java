package com.fenvelin.libs.util.dialogs;

/**
 * Implemented by activities that show dialogs: the dialogs report their buttons (numbered from 0
 * in the order given, unless the dialog says otherwise) and their dismissal here.
 */
public interface ActivitySimpleDialogListener {
    void onDialogButtonClick(GLVDialog dialog, int buttonNumber);

    void onDialogDismiss(GLVDialog dialog);
}
