package com.valvobex.candeiasandroid.fragments;

import androidx.fragment.app.Fragment;

/**
 * Content fragment of a CustomFullScreenDialogFragment that takes over the back button: while it
 * is the dialog's content, a back press calls onBackButtonPressed instead of closing the dialog.
 */
public class BackableFragment extends Fragment {

    /**
     * Called by the hosting dialog on a back press. Subclasses usually route it through the
     * dialog controller's discard.
     */
    public void onBackButtonPressed() {
    }
}
