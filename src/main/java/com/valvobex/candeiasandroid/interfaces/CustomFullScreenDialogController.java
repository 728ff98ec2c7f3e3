/*
 * Operations that dialog content can invoke on the dialog; only confirm passes data back, as an
 * Android Bundle of arguments.
 */
package com.valvobex.candeiasandroid.interfaces;

import android.os.Bundle;

public interface CustomFullScreenDialogController {
    void setConfirmButtonEnabled(boolean enabled);
    void updateSubTitle(String text);
    void hideConfirmButton();
    void showConfigButton();
    void discard();
    void confirm(Bundle arguments);
}
