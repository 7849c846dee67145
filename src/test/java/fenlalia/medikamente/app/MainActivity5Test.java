/*
 * Tests the settings screen. Alarm-mode radio buttons and check boxes each create or remove a
 * marker file, the repeat interval is stored in intervallzeit.txt, and a custom alarm sound can be
 * recorded and deleted. The app files can also be exported to an encrypted zip and imported back.
 * Many steps read job 111 from JobScheduler, whose extras are expected to carry the new setting
 * after a change. Export and import finish asynchronously, so those tests poll with warte while
 * idling the main looper.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivity5Test {

    private static MainActivity5 starte() {
        // Permissions are granted before setup so the lifecycle that setup runs already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity5.class).setup().get();
    }

    /** Ein Fingertipp (DOWN, UP): die Radiobuttons hoeren auf Beruehrungen. */
    private static void tippe(View v) {
        for (int aktion : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long jetzt = SystemClock.uptimeMillis();
            // Both events land at (1, 1) inside the view with meta state 0, so a DOWN followed by
            // an UP at the same time reads as one tap.
            v.dispatchTouchEvent(MotionEvent.obtain(jetzt, jetzt, aktion, 1, 1, 0));
        }
        // Lets anything the touch listener posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JobInfo job111() {
        // Returns null when no job with id 111 is pending.
        return Dateien.context().getSystemService(JobScheduler.class).getPendingJob(111);
    }

    /** Ein laufender Alarm-Job, wie ihn die App nach dem Speichern plant. */
    private static void planeJob111() {
        // JobInfo.Builder rejects a job without any constraint, so the one-minute minimum latency
        // supplies one; only id 111 and the service matter to the checks.
        Dateien.context().getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(111,
                new ComponentName(Dateien.context(), MyJobService.class)).setMinimumLatency(60000).build());
    }

    @Test
    public void einstellungenSchreibenIhreDateienUndPlanenDenJobNeu() throws Exception {
        MainActivity5 activity = starte();

        // The three modes exclude each other. Button 5 leaves vibrationsalarm.txt, button 6 swaps
        // it for immeralarm.txt, and button 4 leaves neither.
        tippe(activity.findViewById(R.id.radioButton5));
        assertTrue(Dateien.datei("vibrationsalarm.txt").exists());
        assertNotNull(job111());
        tippe(activity.findViewById(R.id.radioButton6));
        assertTrue(Dateien.datei("immeralarm.txt").exists());
        assertFalse(Dateien.datei("vibrationsalarm.txt").exists());
        tippe(activity.findViewById(R.id.radioButton4));
        assertFalse(Dateien.datei("immeralarm.txt").exists());
        assertFalse(Dateien.datei("vibrationsalarm.txt").exists());

        CheckBox eigen = activity.findViewById(R.id.checkBox3);
        // Each click toggles eigen.txt: the first creates it and relabels the box "aktiv", the
        // second removes it.
        eigen.performClick();
        assertTrue(Dateien.datei("eigen.txt").exists());
        assertEquals("aktiv", eigen.getText().toString());
        eigen.performClick();
        assertFalse(Dateien.datei("eigen.txt").exists());
        activity.findViewById(R.id.checkBox33).performClick();
        assertTrue(Dateien.datei("appautomatischoeffnen.txt").exists());

        ((EditText) activity.findViewById(R.id.editText335)).setText("15");
        // A valid interval is expected twice: as text in intervallzeit.txt and as the int extra
        // counter2 of job 111.
        activity.findViewById(R.id.button334).performClick();
        assertEquals("15", Dateien.lies("intervallzeit.txt"));
        assertEquals(15, job111().getTransientExtras().getInt("counter2"));

        String zeile = MyJobServiceTest.einmalig("Aspirin Uhrzeit 1", 1);
        // Written with a plain "\n" rather than CRLF, yet the job extra is still expected to hold
        // exactly that one line.
        Dateien.schreibe("alarm.txt", zeile + "\n");
        // Calls the click handler directly with a null view instead of pressing a button.
        activity.synch(null);
        assertEquals(Arrays.asList(zeile), job111().getTransientExtras().getStringArrayList("counter33"));
    }

    @Test
    public void intervallNurVon1Bis59() throws Exception {
        MainActivity5 activity = starte();
        EditText feld = activity.findViewById(R.id.editText335);
        // 0 and 60 are the rejected neighbours of the accepted bounds 1 and 59; the empty field
        // has its own message.
        String[][] faelle = {
                {"0", "Sie dürfen nur Werte zwischen 1 und 59 eingeben!"},
                {"1", "Intervallzeit erfolgreich geändert!"},
                {"59", "Intervallzeit erfolgreich geändert!"},
                {"60", "Sie dürfen nur Werte zwischen 1 und 59 eingeben!"},
                {"", "Sie müssen einen Wert für das Alarm-Wiederholungsintervall eingeben!"}};
        for (String[] fall : faelle) {
            feld.setText(fall[0]);
            activity.findViewById(R.id.button334).performClick();
            // The input is passed as the failure message, so a failing case names its value.
            assertEquals(fall[0], fall[1], ShadowToast.getTextOfLatestToast());
        }
        // 59 is the last accepted value; the later "60" and "" are rejected and leave the file
        // unchanged.
        assertEquals("59", Dateien.lies("intervallzeit.txt"));
    }

    @Test
    public void eigenerAlarmtonWirdAufgenommenUndWiederGeloescht() throws Exception {
        // Registers 1000 total, free and available blocks for the files directory, so free-space
        // queries on it report room.
        ShadowStatFs.registerStats(Dateien.context().getFilesDir(), 1000, 1000, 1000);
        MainActivity5 activity = starte();
        File ton = new File(Environment.getExternalStorageDirectory(), "Fenlalia_Medikamente_App/eigenersound.wav");

        // Ohne Mikrofon-Berechtigung: nur der Hinweis, die Alarme laufen weiter.
        planeJob111();
        // Without RECORD_AUDIO only the hint dialog appears: no recorder is created and the
        // pending job stays.
        activity.findViewById(R.id.button3334).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().contains("Mikrofon"));
        assertNull(activity.recorder);
        assertNotNull(job111());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.button3334).performClick();
        // The second press records into eigenersound.wav in the app's folder on external storage,
        // and the start button swaps with the stop button.
        assertEquals(ton.getAbsolutePath(), shadowOf(activity.recorder).getOutputPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3335).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button3334).getVisibility());

        // Stopping shows the delete button and expects the literal 133 under "lat" in the job's
        // persistent extras, followed by a restart of this activity.
        activity.findViewById(R.id.button3335).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3336).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button3335).getVisibility());
        assertEquals(133, job111().getExtras().getInt("lat"));
        assertEquals(MainActivity5.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Der Schatten des MediaRecorders schreibt keine Daten: die Aufnahme wird hier angelegt.
        ton.createNewFile();
        // A fresh activity finds the file and offers deletion at once. Deleting removes the file
        // and brings back the record button.
        activity = starte();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3336).getVisibility());
        activity.findViewById(R.id.button3336).performClick();
        assertFalse(ton.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3334).getVisibility());
    }

    /** Wartet begrenzt auf einen Hintergrundthread der Aktivitaet. */
    private static void warte(BooleanSupplier fertig) throws InterruptedException {
        // Polls at most 1000 times every 20 ms, about 20 s, idling the main looper so results
        // posted from the worker get applied. The final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !fertig.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(fertig.getAsBoolean());
    }

    @Test
    public void exportUndImportStellenDieDateienWiederHer() throws Exception {
        String zeile = MyJobServiceTest.einmalig("Aspirin Uhrzeit 1", 1);
        Dateien.schreibe("alarm.txt", zeile + "\r\n");
        Dateien.schreibe("Aspirin-restmenge.txt", "Boxinhalt:20\nDosis:1\nBemerkungen:\n");
        Dateien.schreibe("Aspirin.jpg", "JPEG");
        MainActivity5 activity = starte();

        activity.findViewById(R.id.button7).performClick();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        warte(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File zip = new File(Environment.getExternalStorageDirectory(), "Fenlalia_Medikamente_App/medikamente.zip");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("file://" + zip, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        byte[] inhalt = Files.readAllBytes(zip.toPath());
        // "PK" is the signature a plain zip file starts with, so its absence shows the export is
        // not a plain zip.
        assertFalse("verschlüsselt", inhalt[0] == 'P' && inhalt[1] == 'K');

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The exported bytes go to Downloads as the import source. The originals are deleted so
        // that only a working import can bring them back.
        Files.write(new File(downloads, "medikamente.zip").toPath(), inhalt);
        for (String name : new String[]{"alarm.txt", "Aspirin-restmenge.txt", "Aspirin.jpg"}) {
            Dateien.datei(name).delete();
        }
        activity.findViewById(R.id.button8).performClick();
        // A pending job 111 after the import is taken as the sign that it has finished.
        warte(() -> job111() != null);

        assertEquals(zeile + "\r\n", Dateien.lies("alarm.txt"));
        assertEquals("Boxinhalt:20\nDosis:1\nBemerkungen:\n", Dateien.lies("Aspirin-restmenge.txt"));
        assertEquals("JPEG", Dateien.lies("Aspirin.jpg"));
        assertEquals(Arrays.asList(zeile), job111().getTransientExtras().getStringArrayList("counter3"));
    }

    @Test
    public void fehlerBeimExportUndImportWerdenGemeldetUndDieAlarmeBleiben() throws Exception {
        Dateien.schreibe("alarm.txt", MyJobServiceTest.einmalig("Aspirin Uhrzeit 1", 1) + "\r\n");
        // Wo die verschlüsselte Datei hin soll, liegt ein Ordner: sie kann nicht geschrieben werden.
        File ziel = new File(Environment.getExternalStorageDirectory(), "Fenlalia_Medikamente_App/medikamente.zip");
        ziel.mkdirs();
        new File(ziel, "belegt").createNewFile();
        MainActivity5 activity = starte();

        activity.findViewById(R.id.button7).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw before
        // the first toast appears.
        warte(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Es konnten keine Daten exportiert werden!"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Eine Importdatei, die kein Export der App ist.
        planeJob111();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "medikamente.zip").toPath(), "kein Export".getBytes());
        activity.findViewById(R.id.button8).performClick();
        warte(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Es konnten keine Daten importiert werden"));
        assertNotNull(job111());
    }
}
