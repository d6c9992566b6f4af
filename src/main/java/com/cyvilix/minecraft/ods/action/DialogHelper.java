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
    public static void showIapDialog(Activity activity, ActionCallback callback) {
        if (!activity.isFinishing()) {
            try {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_iap, null);
                View btnPolicy = dialogView.findViewById(R.id.btnPolicy);
                View btnTermOfUse = dialogView.findViewById(R.id.btnTermOfUser);
                View btnPurchases = dialogView.findViewById(R.id.btnPurchases);
                View btnFree = dialogView.findViewById(R.id.btnFree);
                androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(activity);
                builder.b(dialogView);
                final androidx.appcompat.app.c_2 dialog = builder.a();
                btnPurchases.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        callback.onNegative();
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

    public static void showOneButtonDialog(Activity activity, String buttonText, String title, String message, final ActionCallback callback) {
        if (!activity.isFinishing()) {
            try {
                androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(activity);
                builder.b(title);
                builder.a(false);
                if (message != null) {
                    builder.a(message);
                }

                builder.a(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onNegative();
                    }
                });
                builder.c();
            } catch (Exception e) {
                String error = "Exception: " + e.getMessage();
            }

        }
    }

    public static void showTwoButtonDialog(Activity activity, String firstButtonText, String secondButtonText, String title, String message, final ActionCallback callback) {
        if (!activity.isFinishing()) {
            try {
                androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(activity);
                if (title != null) {
                    builder.b(title);
                }

                if (message != null) {
                    builder.a(message);
                }

                builder.a(firstButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onNegative();
                    }
                });
                builder.b(secondButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onPositive();
                    }
                });
                builder.c();
            } catch (Exception e) {
                String error = "Exception: " + e.getMessage();
            }

        }
    }
}
