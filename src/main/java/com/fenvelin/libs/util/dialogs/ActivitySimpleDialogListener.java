package com.fenvelin.libs.util.dialogs;

/**
 * Implemented by activities that show dialogs: told which button of which dialog was pressed, or
 * that a dialog was dismissed without a button.
 */
public interface ActivitySimpleDialogListener {
    void onDialogButtonClick(GLVDialog dialog, int buttonNumber);

    void onDialogDismiss(GLVDialog dialog);
}
