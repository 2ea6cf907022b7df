/*
 * Dialog button handler that logs the cancelled upgrade and closes the dialog, whichever button
 * triggered it.
 */
package com.coloros.gamesettings.fragment;

import android.content.DialogInterface;

import log.AppLogger;

public final class UpgradeCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLogger.log("AccessoryOnlineFragment", "User cancelled upgrade");
        dialog.dismiss();
    }
}
