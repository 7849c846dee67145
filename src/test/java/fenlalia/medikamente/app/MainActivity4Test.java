/*
 * Drives the screen for deleting medicine profiles with Robolectric. It writes four alarm lines
 * for three medicines to alarm.txt, along with their stock files and a photo file, then marks rows
 * in the list and confirms the deletion. The assertions expect three things: only the marked times
 * leave alarm.txt, a stock or photo file goes only once none of its medicine's lines remain, and
 * job 111 is rescheduled with the remaining lines before the activity restarts itself and
 * finishes.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {

    /**
     * Only the reason text and the hour vary between lines. The date fields are the literals "TT",
     * "MM" and "JJJJ", the minute is "00" and the stamp is fixed, so lines differ only where the
     * test needs them to.
     */
    private static String zeile(String grund, String stunde) {
        return Dateien.zeile(grund, "TT", "MM", "JJJJ", stunde, "00", "01.01.2024 - 00:00", "0", "0");
    }

    @Test
    public void markierteProfileLoeschen() throws Exception {
        String asp1 = zeile("Aspirin Uhrzeit 1", "08"), asp2 = zeile("Aspirin Uhrzeit 2", "20");
        String foto = zeile("foto1.jpg Uhrzeit 1", "09"), ibu = zeile("Ibu Uhrzeit 1", "12");
        // The photo line sits between the two Aspirin lines, so the expected remainder (asp2, ibu)
        // is not a simple leading or trailing block of the file.
        Dateien.schreibe("alarm.txt", asp1 + "\r\n" + foto + "\r\n" + asp2 + "\r\n" + ibu + "\r\n");
        for (String name : new String[]{"Aspirin", "foto1.jpg", "Ibu"}) {
            Dateien.schreibe(name + "-restmenge.txt", "Boxinhalt:10\r\nDosis:1\r\nBemerkungen:");
        }
        Dateien.schreibe("foto1.jpg", "jpeg");
        // wie der Menüpunkt "Medikamentenprofile löschen"
        MainActivity4 activity = Robolectric.buildActivity(MainActivity4.class,
                new Intent(Dateien.context(), MainActivity4.class)).setup().get();
        ListView liste = activity.findViewById(R.id.listView4);
        // Lays out the list rows so that getChildCount and getChildAt in the loop below find them
        // by their text.
        shadowOf(liste).populateItems();

        activity.findViewById(R.id.button1177).performClick(); // weiter() ohne Markierung
        assertEquals("Sie haben keine Profile markiert!", ShadowToast.getTextOfLatestToast());
        // "Ibu" wird markiert und wieder abgewählt
        for (String zeile : new String[]{"Aspirin Uhrzeit 1", "Ibu Uhrzeit 1", "foto1.jpg Uhrzeit 1", "Ibu Uhrzeit 1"}) {
            for (int i = 0; i < liste.getChildCount(); i++) {
                // Text must match a row exactly, and the click goes by position. Ibu is clicked
                // twice, so its mark toggles back off.
                if (((TextView) liste.getChildAt(i)).getText().toString().equals(zeile)) shadowOf(liste).performItemClick(i);
            }
        }
        activity.findViewById(R.id.button1177).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the confirmation before the files are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> zeilen = Arrays.asList(Dateien.lies("alarm.txt").split("\r\n"));
        // Sorting makes the check independent of write order: "Aspirin Uhrzeit 2…" sorts before
        // "Ibu…".
        Collections.sort(zeilen);
        assertEquals(Arrays.asList(asp2, ibu), zeilen);
        assertTrue(Dateien.datei("Aspirin-restmenge.txt").exists()); // "Aspirin Uhrzeit 2" bleibt
        assertTrue(Dateien.datei("Ibu-restmenge.txt").exists());
        // foto1.jpg had only one line, so both its stock file and the file of the same name are
        // expected to be gone.
        assertFalse(Dateien.datei("foto1.jpg-restmenge.txt").exists());
        assertFalse(Dateien.datei("foto1.jpg").exists());
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        assertEquals(Arrays.asList(asp2, ibu),
                scheduler.getPendingJob(111).getTransientExtras().getStringArrayList("counter3"));
        assertEquals("Alarm wurde erfolgreich gelöscht, bitte warten...", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity4.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
