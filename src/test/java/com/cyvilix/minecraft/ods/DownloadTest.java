/*
 * Covers the detail screen's download button. It checks the storage permission request, the
 * purchase dialog while unpaid, saving the file with a progress dialog and then opening it or
 * offering the user manual, a failed download, and saving and installing the trial apk. Config
 * flags are set through store, and the base class rolls them back after each test.
 */
package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.mosdminecraft.youngstermods.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


/** JOBS.md rows 12 and 13: the download button of the post detail screen. */
public class DownloadTest extends AppTestBase {

    private ItemDetailActivity open() throws Exception {
        return openDetail(server.post("1"));
    }

    /**
     * Puts the flag on the live server config and saves that config into the app's ad preferences,
     * so both sides agree.
     */
    private void store(String key, boolean value) throws Exception {
        AdsPrefs.saveData(server.config().put(key, value), app);
    }

    /**
     * Waits until the newest dialog is an AlertDialog other than previous, which is the next alert
     * shown.
     */
    private static AlertDialog alertAfter(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the button's label before clicking it, then drains the main looper so the click's
     * effects have run.
     */
    private static void click(AlertDialog dialog, int which, String text) {
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }

    @Test
    public void downloadAsksPermissionThenShowsThePurchaseDialogWhileUnpaid() throws Exception {
        ItemDetailActivity activity = open();
        // Without the permission, the click only asks for storage access and shows no dialog.
        activity.findViewById(R.id.btnDownload).performClick();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Dialog previous = null;
        // Each round turns on exactly one of iap and is_product; either one alone must bring up a
        // fresh purchase dialog.
        for (String gate : new String[] {"iap", "is_product"}) {
            store("iap", gate.equals("iap"));
            store("is_product", gate.equals("is_product"));
            ShadowToast.reset();
            activity.findViewById(R.id.btnDownload).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btnPolicy).performClick();
            assertEquals("privacy.example", shadowOf(activity).getNextStartedActivity().getDataString());
            dialog.findViewById(R.id.btnTermOfUser).performClick();
            Intent terms = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, terms.getAction());
            assertEquals("http://adconfig.example/policy/app/term-of-use.pdf", terms.getDataString());
            // With no store billing, buying fails with a toast and the dialog closes.
            dialog.findViewById(R.id.btnPurchases).performClick();
            waitFor(() -> true);
            assertEquals(gate, "Error Billing!", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            // Remembered so that the next round can assert that a new dialog was shown.
            previous = dialog;
        }
    }

    @Test
    public void downloadSavesTheFileAndOpensItOrShowsTheManual() throws Exception {
        ItemDetailActivity activity = open();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup videoLayout = activity.findViewById(R.id.rlViewDialogAds);
        File file = new File(Environment.getExternalStorageDirectory(), "skyblock_survival.mcworld");

        // With ads on, the click first puts one view in the ad layout. The download, and its
        // toast, start only after that.
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals(1, videoLayout.getChildCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        AlertDialog done = alertAfter(null);
        assertEquals("Start download!", ShadowToast.getTextOfLatestToast());
        // The first dialog shown is the progress dialog, which comes before the success alert.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertEquals("Download success!", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Stand-in file skyblock_survival.mcworld\n", new String(Files.readAllBytes(file.toPath())));
        click(done, DialogInterface.BUTTON_POSITIVE, "Open");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.mosdminecraft.youngstermods/external/skyblock_survival.mcworld", view.getDataString());

        // With ads off the download starts at once; with no viewer installed the manual is offered.
        store("is_ads", false);
        file.delete();
        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(1, videoLayout.getChildCount());
        done = alertAfter(ShadowDialog.getLatestDialog());
        assertTrue(file.exists());
        // With activity checking on, starting an intent that no activity resolves throws, so Open
        // fails and the manual dialog is offered instead.
        shadowOf(app).checkActivities(true);
        click(done, DialogInterface.BUTTON_POSITIVE, "Open");
        AlertDialog manual = alertAfter(done);
        // Turned off again so that the manual link can be started and recorded.
        shadowOf(app).checkActivities(false);
        click(manual, DialogInterface.BUTTON_POSITIVE, "User manual");
        assertEquals("http://docs.example/policy/hdsd-app.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadIsReportedNotOpened() throws Exception {
        store("is_ads", false);
        // A copy of post 1 pointing at a file the server does not have.
        ItemDetailActivity activity = openDetail(new JSONObject(server.post("1").toString()).put("file", "http://content.example/files/gone.mcworld"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnDownload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
        // After the failure no further dialog appears; the progress dialog stays the latest one.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void trialApkIsSavedAndInstalledWhenTheGameIsMissing() throws Exception {
        // Turns on the trial apk: the click saves the apk and starts its installer.
        store("is_apk", true);
        ItemDetailActivity activity = open();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Stand-in file trial.apk\n", new String(Files.readAllBytes(new File(activity.getApkPath()).toPath())));
    }
}
