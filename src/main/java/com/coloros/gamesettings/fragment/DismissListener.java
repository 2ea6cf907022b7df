/*
 * Dialog button handler that closes the dialog whichever button was pressed.
 */
package com.coloros.gamesettings.fragment;

import android.content.DialogInterface;

public final class DismissListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
