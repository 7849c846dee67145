/*
 * Tests MainActivity3, the screen for editing medication profiles, on a prepared alarm.txt with
 * Zink, aspirin and two Bisoprolol times plus a Bisoprolol remaining-amount file. The tests cover
 * the name list, editing and saving a profile, opening one directly through "From1", resetting it
 * to daily, a cancelled date popup, a name containing "Uhrzeit", and the rejected inputs with the
 * confirmation shown when leaving with unsaved changes. Each check compares the full alarm.txt
 * content, so it also pins which lines are kept and in what order.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {

    private static final String ERLEDIGT = "01.01.2024 - 00:00";
    private static final Calendar IN_FUENF_TAGEN = MainActivityTest.tag(5);
    /**
     * Zink has a fixed date and no interval, so the screen shows it as a next due date.
     */
    private static final String ZINK = zeile("Zink Uhrzeit 1", IN_FUENF_TAGEN, "07", "15", "0", "0");
    /**
     * Lower-case name with an interval of 1 Tage; it checks the list order ignores case.
     */
    private static final String ASPIRIN = zeile("aspirin Uhrzeit 1", null, "12", "00", "1", "Tage");
    private static final String BISO1 = zeile("Bisoprolol Uhrzeit 1", null, "08", "00", "0", "0");
    private static final String BISO2 = zeile("Bisoprolol Uhrzeit 2", null, "20", "00", "0", "0");
    /**
     * File order is Zink, aspirin, Bisoprolol 1, Bisoprolol 2, each ending with "\r\n".
     */
    private static final String ALARM = ZINK + "\r\n" + ASPIRIN + "\r\n" + BISO1 + "\r\n" + BISO2 + "\r\n";

    /** Tag, Monat und Jahr ohne führende Null, wie der DatePicker sie liefert. */
    private static String datum(Calendar c, String trenner) {
        // DAY_OF_MONTH and MONTH + 1 are printed as plain ints, so the 7th of the third month
        // gives "7.3." followed by the year.
        return c.get(Calendar.DAY_OF_MONTH) + trenner + (c.get(Calendar.MONTH) + 1) + trenner + c.get(Calendar.YEAR);
    }

    /** Zeile von alarm.txt; ohne Datum (null) täglich mit TT/MM/JJJJ. */
    private static String zeile(String grund, Calendar c, String stunde, String minute, String zahl, String groesse) {
        // Splitting on the space separator yields exactly day, month and year for the line fields.
        String[] d = c == null ? new String[]{"TT", "MM", "JJJJ"} : datum(c, " ").split(" ");
        return Dateien.zeile(grund, d[0], d[1], d[2], stunde, minute, ERLEDIGT, zahl, groesse);
    }

    /** Ohne Extra wie der Menüpunkt "Medikamentenprofile bearbeiten", mit "From1" wie "bearbeiten" auf der Hauptseite. */
    private static MainActivity3 starte(String from1) throws Exception {
        return starte(from1, ALARM);
    }

    private static MainActivity3 starte(String from1, String alarm) throws Exception {
        Dateien.schreibe("alarm.txt", alarm);
        // Gives Bisoprolol stored supply, dose and remarks that the edit form must load.
        Dateien.schreibe("Bisoprolol-restmenge.txt", "Boxinhalt:30\r\nDosis:1\r\nBemerkungen:morgens~~~abends");
        Intent intent = new Intent(Dateien.context(), MainActivity3.class);
        if (from1 != null) intent.putExtra("From1", from1);
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity3 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setze(MainActivity3 activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waehleDatum(MainActivity3 activity, Calendar datum) {
        activity.findViewById(R.id.button13).performClick();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) popup.findViewById(R.id.datePicker3)).updateDate(
                datum.get(Calendar.YEAR), datum.get(Calendar.MONTH), datum.get(Calendar.DAY_OF_MONTH));
        popup.findViewById(R.id.button144).performClick();
    }

    @Test
    public void listeAendernUndSpeichern() throws Exception {
        MainActivity3 activity = starte(null);
        ListView liste = activity.findViewById(R.id.listView3);
        String[] namen = new String[liste.getAdapter().getCount()];
        for (int i = 0; i < namen.length; i++) {
            namen[i] = ((TextView) liste.getAdapter().getView(i, null, liste).findViewById(R.id.textView1)).getText().toString();
        }
        // The list shows each name once, without its "Uhrzeit N" suffix, sorted regardless of
        // case, unlike the file order Zink, aspirin, Bisoprolol.
        assertEquals(Arrays.asList("aspirin", "Bisoprolol", "Zink"), Arrays.asList(namen));

        // Index 1 is Bisoprolol in the sorted list.
        liste.performItemClick(liste.getAdapter().getView(1, null, liste), 1, 1);
        MainActivityTest.ja();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview1).getVisibility());
        // One joined assertion for name, both times, supply, dose, the remarks with "~~~" turned
        // back into a line break, and the date label of a daily entry.
        assertEquals("Bisoprolol|08|00|20|00|30|1|morgens\nabends|Terminart: täglich fälliger Termin",
                String.join("|", text(activity, R.id.editText7), text(activity, R.id.editText11), text(activity, R.id.editText12),
                        text(activity, R.id.editText23), text(activity, R.id.editText24), text(activity, R.id.editText15),
                        text(activity, R.id.editText16), text(activity, R.id.editText20), text(activity, R.id.textView12)));

        // Changes time 2 to 21:00, supply to 28 and the date, then saves with button5.
        setze(activity, R.id.editText23, "21");
        setze(activity, R.id.editText15, "28");
        Calendar termin = MainActivityTest.tag(2);
        waehleDatum(activity, termin);
        assertEquals("Ausgewähltes Datum: " + datum(termin, "."), text(activity, R.id.textView12));
        activity.findViewById(R.id.button5).performClick();

        String b1 = zeile("Bisoprolol Uhrzeit 1", termin, "08", "00", "0", "0");
        String b2 = zeile("Bisoprolol Uhrzeit 2", termin, "21", "00", "0", "0");
        // Both Bisoprolol lines get the new date and move to the end; the other lines keep their
        // order.
        assertEquals(ZINK + "\r\n" + ASPIRIN + "\r\n" + b1 + "\r\n" + b2 + "\r\n", Dateien.lies("alarm.txt"));
        assertEquals("Boxinhalt:28\r\nDosis:1\r\nBemerkungen:morgens~~~abends", Dateien.lies("Bisoprolol-restmenge.txt"));
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        assertEquals(Arrays.asList(ZINK, ASPIRIN, b1, b2),
                scheduler.getPendingJob(111).getTransientExtras().getStringArrayList("counter3"));
        assertEquals("Der Alarm wurde erfolgreich geändert, bitte warten", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity3.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void from1OeffnetProfilUndNullenMachtEsTaeglich() throws Exception {
        // "From1" opens the named profile at once, without choosing it from the list.
        MainActivity3 activity = starte("Zink");
        assertEquals("Nächstes Fälligkeitsdatum: " + datum(IN_FUENF_TAGEN, "."), text(activity, R.id.textView12));

        activity.findViewById(R.id.button14).performClick(); // nullen()
        assertEquals("Terminart: täglich fälliger Termin", text(activity, R.id.textView12));
        activity.findViewById(R.id.button5).performClick();

        String zink = zeile("Zink Uhrzeit 1", null, "07", "15", "0", "0");
        // Zink is rewritten at the end with TT/MM/JJJJ, which makes it daily; started through
        // "From1", saving returns to MainActivity instead of MainActivity3.
        assertEquals(ASPIRIN + "\r\n" + BISO1 + "\r\n" + BISO2 + "\r\n" + zink + "\r\n", Dateien.lies("alarm.txt"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abgebrochenesDatumBleibtTaeglichUndNameMitUhrzeitBleibtErhalten() throws Exception {
        String uhrzeitpille = zeile("Uhrzeitpille Uhrzeit 1", null, "09", "00", "0", "0");
        // A name that itself contains "Uhrzeit" must not be mistaken for a time line of another
        // profile.
        MainActivity3 activity = starte("Bisoprolol", ALARM + uhrzeitpille + "\r\n");

        activity.findViewById(R.id.button13).performClick();
        activity.onBackPressed(); // Datums-Popup ohne OK geschlossen
        setze(activity, R.id.editText23, "21");
        activity.findViewById(R.id.button5).performClick();

        // The cancelled popup leaves the date unset, so the edited line stays daily; only the hour
        // of time 2 changed.
        String b2 = zeile("Bisoprolol Uhrzeit 2", null, "21", "00", "0", "0");
        // The Uhrzeitpille line keeps its content and now stands before the rewritten Bisoprolol
        // lines.
        assertEquals(ZINK + "\r\n" + ASPIRIN + "\r\n" + uhrzeitpille + "\r\n" + BISO1 + "\r\n" + b2 + "\r\n",
                Dateien.lies("alarm.txt"));
    }

    @Test
    public void speichernWeistFehlerZurueckUndZurueckFragtNach() throws Exception {
        MainActivity3 activity = starte("Bisoprolol");
        String[][] faelle = {
                // Name, Stunde 1, Stunde 2, Vorrat, Intervall, erwarteter Hinweis
                {"", "08", "20", "30", "0", "Sie müssen einen Alarmgrund und mindestens Uhrzeit 1 angeben."},
                {"Bisoprolol", "", "20", "30", "0", "Sie müssen einen Alarmgrund und mindestens Uhrzeit 1 angeben."},
                {"Bisoprolol", "08", "2x", "30", "0", "Sie müssen einen Alarmgrund und mindestens Uhrzeit 1 angeben."},
                {"Bisoprolol", "25", "20", "30", "0", "Sie haben entweder Uhrzeit 1 nicht angeben und/oder ungültige Werte für Uhrzeiten eingetragen!"},
                {"Zink", "08", "20", "30", "0", "Diesen Alarmgrund gibt es bereits, bitte wählen Sie einen anderen Namen!"},
                {"Bisoprolol", "08", "20", "", "0", "Um die Restmengenanzeige zu aktivieren, müssen Sie sowohl das Feld \"Medikamentenvorrat\" als auch das Feld \"Einzeldosis\" ausfüllen!"},
                {"Bisoprolol", "08", "20", "30", "3", "Sie müssen noch eine Einheit für den Intervall (Tage, Wochen oder Monate) eingeben!"},
        };
        // Fields in order: name, hour 1, hour 2, supply, interval count.
        int[] ids = {R.id.editText7, R.id.editText11, R.id.editText23, R.id.editText15, R.id.editText14};
        for (String[] fall : faelle) {
            for (int i = 0; i < ids.length; i++) setze(activity, ids[i], fall[i]);
            ShadowToast.reset();
            activity.findViewById(R.id.button5).performClick();
            // The failure message lists all inputs of the case.
            assertEquals(String.join("|", fall), fall[5], ShadowToast.getTextOfLatestToast());
            assertEquals(ALARM, Dateien.lies("alarm.txt"));
        }
        // With the interval back at 0, only the start date three days back is wrong.
        setze(activity, R.id.editText14, "0");
        waehleDatum(activity, MainActivityTest.tag(-3));
        activity.findViewById(R.id.button5).performClick();
        assertEquals("Hinweis: Mindestens ein Termin liegt vor dem heutigen Tag!", ShadowToast.getTextOfLatestToast());
        assertEquals(ALARM, Dateien.lies("alarm.txt"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A changed dose counts as unsaved data, so leaving asks first; confirming goes to
        // MainActivity and finishes this screen.
        setze(activity, R.id.editText16, "2");
        activity.onBackPressed(); // Dosis geändert: erst nachfragen
        AlertDialog frage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wirklich ohne Speichern weiter und geänderte Daten verwerfen?", shadowOf(frage).getMessage().toString());
        MainActivityTest.ja();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
