package com.cyvilix.minecraft.ods.updatecontent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.api.FetchTask;
import com.cyvilix.minecraft.ods.keys.UserKeys;

import lib.app.base.model.ProductItem;
import lib.app.base.task.ApiCallback;

/**
 * The repeating check: registers the device (FetchTask 15) and keeps the answer, so the next
 * registration reports it.
 */
public class UpdateWorker extends BroadcastReceiver {

    public static void scheduleRepeatingCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent check = PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateWorker.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, check);
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        final Context context = receiverContext.getApplicationContext();
        new FetchTask(new ApiCallback() {
            @Override
            public void onSuccess(int id, Object data, String message) {
                super.onSuccess(id, data, message);
                ProductItem answer = (ProductItem) data;
                AppPrefs.setLastMessageId(context, answer.getString(UserKeys.MESSAGE_ID, AppPrefs.getLastMessageId(context)));
                AppPrefs.setLinkShow(context, answer.getString(UserKeys.LINK, ""));
                AppPrefs.setStatusRequestLast(context, answer.getString(UserKeys.STATUS, ""));
                AppPrefs.updateTimeLast(context);
            }
        }, 15, context).execute();
    }
}
