/*
 * Callback contract whose three methods each receive the controller, so dialog content can act on
 * the dialog from inside any callback.
 */
package com.valvobex.candeiasandroid.interfaces;

public interface CustomFullScreenDialogContent {
    void onDialogCreated(CustomFullScreenDialogController controller);
    boolean onConfirmClick(CustomFullScreenDialogController controller);
    boolean onDiscardClick(CustomFullScreenDialogController controller);
}
