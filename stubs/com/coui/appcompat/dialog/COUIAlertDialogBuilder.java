// Stand-in for the vendor UI library's com.coui.appcompat.dialog.COUIAlertDialogBuilder: the
// AppCompat AlertDialog builder.
package com.coui.appcompat.dialog;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }
}
