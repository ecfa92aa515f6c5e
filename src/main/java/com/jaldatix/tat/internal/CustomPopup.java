/*
 * Shows dialogs for the Activity given at construction. commonPopup and the logout question share
 * one layout through twoButtonDynamicPopup, whose page argument decides what the first button
 * does. logout clears the session in the shared store and restarts at Login on a fresh task.
 * feedbackPopup writes the edited remark into the bean it was given and then uploads, so the
 * remark travels with the flight state.
 */
package com.jaldatix.tat.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldatix.tat.AppController;
import com.jaldatix.tat.Constatnt;
import com.jaldatix.tat.Login;
import com.jaldatix.tat.R;
import com.jaldatix.tat.UploadData;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.service.BackGroundService;

/**
 * Popups built on common_dialog: a message with OK, the logout question, and the remark editor.
 */
public class CustomPopup {

    /**
     * Serves both as the dialogs' context and for stopService, startActivity and finish on logout.
     */
    private final Activity activity;

    public CustomPopup(Activity activity) {
        this.activity = activity;
    }

    public void commonPopup(String message) {
        // Page "0" makes OK only close the popup; button 2 is hidden and its text left empty.
        twoButtonDynamicPopup(message, "0", true, false, "OK", "");
    }

    /**
     * Button 1 on page "1" logs the user out; on any other page, and for button 2, the popup only
     * closes.
     */
    public void twoButtonDynamicPopup(String msg, final String page, boolean button1, boolean button2,
                                      String button1Text, String button2Text) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.tv2)).setText(msg);
        ((TextView) dialog.findViewById(R.id.textView2)).setText(button1Text);
        ((TextView) dialog.findViewById(R.id.textView3)).setText(button2Text);
        View ok = dialog.findViewById(R.id.ok);
        View cancel = dialog.findViewById(R.id.cancel);
        // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
        ok.setVisibility(button1 ? View.VISIBLE : View.GONE);
        cancel.setVisibility(button2 ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before logout finishes the activity it belongs to.
                dialog.dismiss();
                if (page.equals("1")) {
                    logout();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Drops the stored session and flight data, stops the reminders and the background service,
     * and returns to Login.
     */
    private void logout() {
        // The reminder job reads this flag: while it is set, the job posts nothing and does not
        // schedule itself again.
        AppController.tDb.putString(Constatnt.logOut, "1");
        // Keys are overwritten with "", which TinyDB readers cannot tell apart from a missing key.
        String[] keys = {Constatnt.userId, Constatnt.userName, Constatnt.userType, Constatnt.airPortId,
                Constatnt.wholeFlightData, Constatnt.ptsSubData, Constatnt.finalFlightArray};
        for (String key : keys) {
            AppController.tDb.putString(key, "");
        }
        activity.stopService(new Intent(activity, BackGroundService.class));
        Intent login = new Intent(activity, Login.class);
        // Clearing the task means Back from Login cannot return to screens of the ended session.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(login);
        activity.finish();
    }

    /**
     * Edits the sub-activity's remark; Submit stores it on the bean and uploads the flight.
     */
    public void feedbackPopup(final Context context, final SubActivityBean bean) {
        final EditText input = new EditText(activity);
        // Prefilled with the current remark, so Submit with no change sends the same text again.
        input.setText(bean.getUserSubActFeedback());
        new AlertDialog.Builder(activity)
                .setTitle("Remark for " + bean.getSubActivityName())
                .setView(input)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bean.setUserSubActFeedback(input.getText().toString());
                        // The bean is changed in place before the upload, so the upload carries
                        // the new remark; Cancel changes nothing.
                        UploadData.onReceive(context);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
