/*
 * Two static helpers: a connectivity check read from ConnectivityManager, and an exit confirmation
 * dialog that finishes the given activity only when Exit is tapped.
 */
package com.quaranor.mac.ipaddress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, and the check turns that into false
        // rather than a NullPointerException.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * context builds the dialog and activity is the one finished. Callers may pass the same
     * activity for both.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the rate dialog layout and overwrites its header, message and button texts below.
        exit_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = exit_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = exit_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("Exit");
        txt_message.setText("Are you sure you want to exit?");
        btn_yes.setText("Exit");
        btn_no.setText("Cancel");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish, so its window is not left attached to a
                // finishing activity.
                exit_dialog.dismiss();
                activity.finish();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }
}
