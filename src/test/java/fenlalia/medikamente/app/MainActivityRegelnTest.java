/*
 * Checks MainActivity's date rules under Berlin time, using helpers from MainActivityTest.
 * Confirming due alarms rewrites each line's stamp, moves interval dates forward and subtracts the
 * dose from the stock file. Lines are split into an upcoming list and a due list, and a toast
 * warns when stock lasts three application days or fewer.
 */
package fenlalia.medikamente.app;

import static fenlalia.medikamente.app.MainActivityTest.alarme;
import static fenlalia.medikamente.app.MainActivityTest.datiert;
import static fenlalia.medikamente.app.MainActivityTest.eintrag;
import static fenlalia.medikamente.app.MainActivityTest.ja;
import static fenlalia.medikamente.app.MainActivityTest.starte;
import static fenlalia.medikamente.app.MainActivityTest.stempel;
import static fenlalia.medikamente.app.MainActivityTest.tag;
import static fenlalia.medikamente.app.MainActivityTest.tippe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRegelnTest {

    private final TimeZone zone = TimeZone.getDefault();

    // Die App rechnet Uhrzeiten mit einem CET-Kalender um und zeigt sie in der Geraetezone an;
    // auf einem Geraet in Deutschland sind beide gleich.
    @Before
    public void deutscheZeit() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void zoneZurueck() {
        TimeZone.setDefault(zone);
    }

    private static String datum(Calendar c) {
        // Day without a leading zero, two-digit month: the form the lists and stamps are compared
        // in.
        return new SimpleDateFormat("d.MM.yyyy").format(c.getTime());
    }

    @Test
    public void bestaetigenStempeltTaeglichRuecktIntervalleWeiterUndZiehtDosisAb() throws Exception {
        // Each line has a stamp from two days ago, and dated lines fall on yesterday at 12:00, so
        // all four start out due.
        alarme(Dateien.zeile("Taeglich Uhrzeit 1", "TT", "MM", "JJJJ", "00", "00", stempel(-2), "0", "0"),
                datiert("Tage Uhrzeit 1", tag(-1), "12", stempel(-2), "3", "Tage"),
                datiert("Wochen Uhrzeit 1", tag(-1), "12", stempel(-2), "2", "Wochen"),
                datiert("Monate Uhrzeit 1", tag(-1), "12", stempel(-2), "1", "Monate"));
        Dateien.schreibe("Tage-restmenge.txt", "Boxinhalt:10\r\nDosis:2\r\nBemerkungen:");
        // Wochen holds 1 piece at dose 2; the expected result is 0.0, not -1.0. Taeglich and
        // Monate have no stock file.
        Dateien.schreibe("Wochen-restmenge.txt", "Boxinhalt:1\r\nDosis:2\r\nBemerkungen:");
        MainActivity activity = starte();

        ListView faellig = activity.findViewById(R.id.listView2);
        for (String name : new String[]{"Taeglich", "Tage", "Wochen", "Monate"}) {
            // Due rows read "date - hh:mm Uhr: name", so the ": " prefix anchors the match at the
            // name.
            tippe(faellig, ": " + name + " Uhrzeit 1");
            ja();
        }

        // Bestaetigte Zeilen stehen in Bestaetigungsreihenfolge am Ende; vom Stempel zaehlt hier das Datum.
        List<String> zeilen = new ArrayList<>();
        for (String zeile : Dateien.lies("alarm.txt").split("\r\n")) {
            String[] felder = zeile.split(Pattern.quote("+++"));
            // Field 6 is the stamp "date - HH:mm"; cutting at " - " drops the confirmation minute,
            // which the test cannot predict.
            felder[6] = felder[6].substring(0, felder[6].indexOf(" - "));
            zeilen.add(String.join("+++", felder));
        }
        String heute = datum(tag(0));
        Calendar monat = tag(-1);
        monat.add(Calendar.MONTH, 1);
        // Dates move from yesterday by the interval: 3 days gives tag(2), 2 weeks gives -1 + 14 =
        // tag(13), and 1 month gives yesterday plus one month. The daily line keeps TT/MM/JJJJ.
        assertEquals(Arrays.asList(
                Dateien.zeile("Taeglich Uhrzeit 1", "TT", "MM", "JJJJ", "00", "00", heute, "0", "0"),
                datiert("Tage Uhrzeit 1", tag(2), "12", heute, "3", "Tage"),
                datiert("Wochen Uhrzeit 1", tag(13), "12", heute, "2", "Wochen"),
                datiert("Monate Uhrzeit 1", monat, "12", heute, "1", "Monate")), zeilen);
        assertEquals("Boxinhalt:8.0\r\nDosis:2.0\r\nBemerkungen:", Dateien.lies("Tage-restmenge.txt"));
        assertEquals("Boxinhalt:0.0\r\nDosis:2.0\r\nBemerkungen:", Dateien.lies("Wochen-restmenge.txt"));
    }

    @Test
    public void faelligOderDemnaechstUndWarnungBeiDreiAnwendungstagen() throws Exception {
        // Erledigt is dated yesterday but stamped today, so it appears in neither list. The Knapp
        // lines are written 20:00 before 08:00 to show that sorting happens.
        alarme(datiert("Erledigt Uhrzeit 1", tag(-1), "12", stempel(0), "0", "0"),
                Dateien.zeile("Taeglich Uhrzeit 1", "TT", "MM", "JJJJ", "00", "00", stempel(0), "0", "0"),
                datiert("Knapp Uhrzeit 2", tag(1), "20", stempel(0), "0", "0"),
                datiert("Knapp Uhrzeit 1", tag(1), "08", stempel(0), "0", "0"),
                datiert("Offen Uhrzeit 1", tag(-1), "12", stempel(-2), "0", "0"));
        // Zwei Einnahmen am Tag: 6 Stueck reichen 3 Anwendungstage.
        Dateien.schreibe("Knapp-restmenge.txt", "Boxinhalt:6\r\nDosis:1\r\nBemerkungen:");
        MainActivity activity = starte();

        String morgen = datum(tag(1));
        String warnung = "\n(Medikamentenvorrat reicht nur noch für drei komplette Anwendungstage oder weniger!)";
        ListView kommend = activity.findViewById(R.id.listView);
        List<String> texte = new ArrayList<>();
        for (int i = 0; i < kommend.getAdapter().getCount(); i++) {
            texte.add(eintrag(kommend, i).getText().toString());
        }
        // Taeglich is confirmed today, so it shows tomorrow at 00:00 without a warning because it
        // has no stock file. Both Knapp times carry the warning.
        assertEquals(Arrays.asList(morgen + " - 00:00 Uhr:\nTaeglich Uhrzeit 1",
                morgen + " - 08:00 Uhr:\nKnapp Uhrzeit 1" + warnung,
                morgen + " - 20:00 Uhr:\nKnapp Uhrzeit 2" + warnung), texte);
        ListView faellig = activity.findViewById(R.id.listView2);
        assertEquals(1, faellig.getAdapter().getCount());
        // The due list holds only Offen, whose stamp predates its date.
        assertEquals(datum(tag(-1)) + " - 12:00 Uhr: Offen Uhrzeit 1", eintrag(faellig, 0).getText().toString());
        assertTrue(ShadowToast.showedCustomToast("Mindestens ein Medikament reicht nur noch 3 Anwendungstage oder weniger"
                + " (s. rote Markierungen in der Medikamenteliste)!", R.id.text));
    }
}
