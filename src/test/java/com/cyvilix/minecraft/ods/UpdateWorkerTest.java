/*
 * Fires the start-up alarm twice. Each run must post a registration that carries the last message
 * id stored so far, and then store the answer's id and link.
 */
package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.cyvilix.minecraft.ods.api.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import lib.app.base.util.PrefsHelper;

public class UpdateWorkerTest extends AppTestBase {

    /**
     * Returns the newest recorded request after asserting that it is a POST of a JSON body to the
     * notification endpoint.
     */
    private String lastRegistration() {
        List<String> requests = server.requests();
        String last = requests.get(requests.size() - 1);
        assertTrue(last, last.startsWith("POST https://notify.example/api/notification {"));
        return last;
    }

    @Test
    public void scheduledCheckRegistersDeviceAndKeepsTheAnswer() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // On the first run no message id is stored yet, so "0" is sent and message 1 comes back.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        waitFor(() -> AppPrefs.getLastMessageId(app).equals("1"));
        assertTrue(lastRegistration().contains("\"last_message_id\":\"0\""));
        assertEquals("http://docs.example/news/1.html", AppPrefs.getLinkShow(app));
        assertEquals("show", AppPrefs.getStatusRequestLast(app));
        assertTrue(PrefsHelper.contains("time_last", app));

        // On the second run the stored "1" is sent, and message 2 replaces the link.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        waitFor(() -> AppPrefs.getLastMessageId(app).equals("2"));
        assertTrue(lastRegistration().contains("\"last_message_id\":\"1\""));
        assertEquals("http://docs.example/news/2.html", AppPrefs.getLinkShow(app));
    }
}
