/*
 * Tests MainActivity2, the screen for creating a medication profile, through its views and its
 * speichern method. One test fills every field and checks the written alarm.txt lines, the
 * remaining-amount file, job 111 and the restart of the screen. The other runs a list of invalid
 * inputs and a past start date, and checks that each only shows a toast and leaves alarm.txt as it
 * was.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * An existing entry, used for the duplicate-name case and as the content that a rejected save
     * must leave untouched.
     */
    private static final String ASPIRIN = Dateien.zeile("Aspirin Uhrzeit 1", "TT", "MM", "JJJJ", "08", "00",
            "01.01.2024 - 00:00", "0", "0") + "\r\n";

    /** Wie der Menüpunkt "Medikamentenprofil erstellen": alarm.txt besteht schon (MainActivity legt sie an). */
    private static MainActivity2 starte(String alarm) throws Exception {
        // alarm.txt is written before the activity starts because the screen reads it on creation.
        Dateien.schreibe("alarm.txt", alarm);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Dateien.context(), MainActivity2.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void setze(MainActivity2 activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Öffnet das Datums-Popup über den Kalender-Button, wählt heute + tage und bestätigt mit OK. */
    private static Calendar waehleDatum(MainActivity2 activity, int tage) {
        // Clicking the calendar button opens the popup; picking a date and pressing its OK button
        // sets it, and the Calendar is returned so the test can build the expected fields.
        Calendar datum = Calendar.getInstance();
        datum.add(Calendar.DATE, tage);
        activity.findViewById(R.id.button12).performClick();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Ohne das Fenster-Token dieser Seite lehnt Android das Popup ab.
        assertEquals(activity.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getRootView().getLayoutParams()).token);
        ((DatePicker) popup.findViewById(R.id.datePicker3)).updateDate(
                datum.get(Calendar.YEAR), datum.get(Calendar.MONTH), datum.get(Calendar.DAY_OF_MONTH));
        popup.findViewById(R.id.button144).performClick();
        return datum;
    }

    @Test
    public void speichernLegtZeilenRestmengeUndJobAn() throws Exception {
        MainActivity2 activity = starte("");

        activity.findViewById(R.id.textView199).performClick(); // Hilfe zur Restmengenanzeige
        Dialog hilfe = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/hilfe-restmengenanzeige.html",
                shadowOf((WebView) hilfe.findViewById(R.id.webView22)).getLastLoadedUrl());
        hilfe.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(hilfe.isShowing());

        // Fields in order: name, time 1 (08:30), time 2 (20:00), interval count 2, then below unit
        // Wochen, supply 20, dose 1 and two-line remarks.
        setze(activity, R.id.editText, "Aspirin");
        setze(activity, R.id.editText5, "08");
        setze(activity, R.id.editText6, "30");
        setze(activity, R.id.editText4, "20");
        setze(activity, R.id.editText2, "00");
        setze(activity, R.id.editText13, "2");
        ViewGroup einheiten = activity.findViewById(R.id.radioSex);
        for (int i = 0; i < einheiten.getChildCount(); i++) {
            RadioButton knopf = (RadioButton) einheiten.getChildAt(i);
            if (knopf.getText().toString().equals("Wochen")) knopf.setChecked(true);
        }
        setze(activity, R.id.editText17, "20");
        setze(activity, R.id.editText18, "1");
        setze(activity, R.id.editText19, "nach dem Essen\nmit Wasser");
        Calendar morgen = waehleDatum(activity, 1);
        // Day and month without leading zeros, as the DatePicker gives them and as they appear in
        // the saved line.
        String t = morgen.get(Calendar.DAY_OF_MONTH) + "+++" + (morgen.get(Calendar.MONTH) + 1) + "+++" + morgen.get(Calendar.YEAR);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview1).getVisibility());
        assertEquals("Ausgewähltes Datum: " + t.replace("+++", "."),
                ((TextView) activity.findViewById(R.id.button12)).getText().toString());
        // The done field of a new entry is today's date with time 00:00.
        String heute = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime()) + " - 00:00";

        activity.speichern(null);

        // Each time becomes its own line with a numbered "Uhrzeit N" suffix after the name: 08:30
        // is Uhrzeit 1, 20:00 is Uhrzeit 2.
        String z1 = "Aspirin Uhrzeit 1+++" + t + "+++08+++30+++" + heute + "+++2+++Wochen";
        String z2 = "Aspirin Uhrzeit 2+++" + t + "+++20+++00+++" + heute + "+++2+++Wochen";
        assertEquals(z1 + "\r\n" + z2 + "\r\n", Dateien.lies("alarm.txt"));
        // The line break in the remarks is stored as "~~~" so the file keeps one line per key.
        assertEquals("Boxinhalt:20\r\nDosis:1\r\nBemerkungen:nach dem Essen~~~mit Wasser",
                Dateien.lies("Aspirin-restmenge.txt"));
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(111);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        // The job carries the new lines as its transient extra "counter3".
        assertEquals(Arrays.asList(z1, z2), job.getTransientExtras().getStringArrayList("counter3"));
        assertEquals("Alarm erfolgreich gespeichert, bitte warten...", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speichernWeistFehlerhafteEingabenZurueck() throws Exception {
        MainActivity2 activity = starte(ASPIRIN);
        // Each case has exactly one fault; alarm.txt must still equal ASPIRIN after every rejected
        // save.
        String[][] faelle = {
                // Name, Stunde, Minute, Stunde 2, Minute 2, Vorrat, Dosis, erwarteter Hinweis
                {"", "08", "00", "HH", "mm", "", "", "Sie müssen einen Alarmgrund und eine gültige Uhrzeit angeben."},
                {"Ibu", "25", "00", "HH", "mm", "", "", "Sie haben eine ungültige Uhrzeit angeben!"},
                {"Ibu", "08", "00", "12", "mm", "", "", "Sie haben eine ungültige Uhrzeit angeben!"},
                {"Aspirin", "09", "00", "HH", "mm", "", "", "Diesen Alarmgrund gibt es bereits, bitte wählen Sie einen anderen Namen dafür!"},
                {"Ibu", "08", "00", "HH", "mm", "20", "", "Um die Restmengenanzeige zu aktivieren, müssen Sie sowohl das Feld \"Medikamentenvorrat\" als auch das Feld \"Einzeldosis\" ausfüllen!"},
        };
        for (String[] fall : faelle) {
            int[] ids = {R.id.editText, R.id.editText5, R.id.editText6, R.id.editText4, R.id.editText2, R.id.editText17, R.id.editText18};
            for (int i = 0; i < ids.length; i++) setze(activity, ids[i], fall[i]);
            ShadowToast.reset();
            activity.speichern(null);
            // The failure message names the case through its name and both hour fields.
            assertEquals(fall[0] + fall[1] + fall[3], fall[7], ShadowToast.getTextOfLatestToast());
            assertEquals(ASPIRIN, Dateien.lies("alarm.txt"));
        }
        setze(activity, R.id.editText17, ""); // sonst gültig: "Ibu" um 08:00, aber vor drei Tagen
        // With the supply now empty the entry is valid except for a start date three days back.
        waehleDatum(activity, -3);
        activity.speichern(null);
        assertEquals("Hinweis: Mindestens ein Termin liegt vor dem heutigen Tag!", ShadowToast.getTextOfLatestToast());
        assertEquals(ASPIRIN, Dateien.lies("alarm.txt"));
        // No screen may be started when the save was rejected.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
