/*
 * Shows AlertDialogs on an Activity and routes button presses to an ActionCallback. Each method
 * does nothing when the activity is finishing, and builds the dialog inside a try block, so any
 * exception while building or showing it is swallowed and no dialog appears. The purchase dialog
 * uses a custom layout and dismisses itself after a choice, while the one- and two-button dialogs
 * use AlertDialog's own buttons, which close the dialog when pressed.
 */
package com.cyvilix.minecraft.ods.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.mosdminecraft.youngstermods.R;

public class DialogHelper {
    /**
     * The layout must hold all four button ids; if one is absent, findViewById returns null, the
     * listener call throws, and the catch leaves the user with no dialog and no callback.
     */
    public static void showIapDialog(Activity activity, ActionCallback callback) {
        if (!activity.isFinishing()) {
            try {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_iap, null);
                View btnPolicy = dialogView.findViewById(R.id.btnPolicy);
                View btnTermOfUse = dialogView.findViewById(R.id.btnTermOfUser);
                View btnPurchases = dialogView.findViewById(R.id.btnPurchases);
                View btnFree = dialogView.findViewById(R.id.btnFree);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setView(dialogView);
                // The dialog is created before the listeners are set so each click handler can
                // capture it and dismiss it.
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                btnPurchases.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        // The callback runs before dismiss, so it fires while the dialog is still
                        // on screen.
                        callback.onPositive();
                        dialog.dismiss();
                    }
                });
                btnFree.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        callback.onNegative();
                        dialog.dismiss();
                    }
                });
                btnPolicy.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Link buttons leave the dialog open; when no app can handle the VIEW
                            // intent the exception is dropped and the tap does nothing.
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("privacy.example")));
                        } catch (ActivityNotFoundException ignored) {
                        }

                    }
                });
                btnTermOfUse.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://adconfig.example/policy/app/term-of-use.pdf")));
                        } catch (ActivityNotFoundException ignored) {
                        }

                    }
                });
                dialog.show();
            } catch (Exception e) {
                String message = "Exception: " + e.getMessage();
            }

        }
    }

    /**
     * Not cancelable, so back presses and outside taps do not close it and the single button is
     * the only way out. A null message is left out; the title is set as given.
     */
    public static void showOneButtonDialog(Activity activity, String buttonText, String title, String message, final ActionCallback callback) {
        if (!activity.isFinishing()) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setCancelable(false);
                if (message != null) {
                    builder.setMessage(message);
                }

                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The only button reports onNegative, never onPositive.
                        callback.onNegative();
                    }
                });
                builder.show();
            } catch (Exception e) {
                String error = "Exception: " + e.getMessage();
            }

        }
    }

    /**
     * A null title or message is left out. This dialog stays cancelable, and closing it by back
     * press or outside tap calls neither callback method.
     */
    public static void showTwoButtonDialog(Activity activity, String firstButtonText, String secondButtonText, String title, String message, final ActionCallback callback) {
        if (!activity.isFinishing()) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                if (title != null) {
                    builder.setTitle(title);
                }

                if (message != null) {
                    builder.setMessage(message);
                }

                // The first button maps to onPositive and the second to onNegative.
                builder.setPositiveButton(firstButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onPositive();
                    }
                });
                builder.setNegativeButton(secondButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onNegative();
                    }
                });
                builder.show();
            } catch (Exception e) {
                String error = "Exception: " + e.getMessage();
            }

        }
    }
}
