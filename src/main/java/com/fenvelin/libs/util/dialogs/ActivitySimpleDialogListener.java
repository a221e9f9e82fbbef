package com.fenvelin.libs.util.dialogs;

/**
 * Implemented by the activity that shows GLVDialogs: it hears which button was pressed and when a
 * dialog was dismissed without one.
 */
public interface ActivitySimpleDialogListener {

    /**
     * @param buttonNumber the index of the button in the dialog's button list (0 the first), or
     *                     the number the dialog itself gives it
     */
    void onDialogButtonClick(GLVDialog dialog, int buttonNumber);

    void onDialogDismiss(GLVDialog dialog);
}
