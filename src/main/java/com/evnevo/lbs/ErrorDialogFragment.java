/*
 * Shows a Dialog built elsewhere inside a support DialogFragment; setDialog must be called before
 * the fragment is shown, because onCreateDialog returns the stored dialog.
 */
package com.evnevo.lbs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, which leaves
     * mDialog null.
     */
    public ErrorDialogFragment() {
        super();
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // recreated (after a rotation) without its dialog: nothing to show
        if (mDialog == null) setShowsDialog(false);
        return mDialog;
    }
}
