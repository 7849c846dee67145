/*
 * Holds the helpers shared with MainActivityRegelnTest, plus tests of the main screen. The helpers
 * write alarm.txt with dated lines, build list rows through the adapter, tap rows by text and
 * confirm dialogs. The tests cover the first start, the sorted lists with stock markers and the
 * widget, and confirming a due alarm after the job service has notified. They also cover the info
 * popup, deleting a time, the support-mail chooser and the update check against a local HTTP
 * server.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity starte() {
        // Uses the package's launch intent, as a start from the launcher would; idling afterwards
        // runs work posted during start.
        Intent start = Dateien.context().getPackageManager()
                .getLaunchIntentForPackage(Dateien.context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Heute plus tage Tage. */
    static Calendar tag(int tage) {
        // Keeps the current time of day, so tag(0) is now and only the date moves.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, tage);
        return c;
    }

    /** Zeile mit festem Datum (heute plus tage) um stunde:00, wie MainActivity2 sie schreibt. */
    static String datiert(String grund, Calendar c, String stunde, String erledigt, String zahl, String groesse) {
        // Day unpadded, month zero-padded from the 0-based MONTH plus one, year in full; e.g. day
        // 5 with MONTH 2 gives "5" and "03".
        return Dateien.zeile(grund, String.valueOf(c.get(Calendar.DAY_OF_MONTH)),
                String.format("%02d", c.get(Calendar.MONTH) + 1), String.valueOf(c.get(Calendar.YEAR)),
                stunde, "00", erledigt, zahl, groesse);
    }

    static String stempel(int tage) {
        // Unlike datiert, the stamp pads the day and includes the time, e.g. "05.03.yyyy - 14:30".
        return new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(tag(tage).getTime());
    }

    static void alarme(String... zeilen) throws Exception {
        // Every line, the last included, ends with CRLF.
        Dateien.schreibe("alarm.txt", String.join("\r\n", zeilen) + "\r\n");
    }

    static TextView eintrag(ListView lv, int i) {
        // getView with a null convertView builds a fresh row, so no layout pass is needed before
        // reading textView1.
        return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView1);
    }

    /** Tippt den ersten Listeneintrag an, der text enthaelt. */
    static void tippe(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View zeile = lv.getAdapter().getView(i, null, lv);
            if (((TextView) zeile.findViewById(R.id.textView1)).getText().toString().contains(text)) {
                // Clicks only the first match, passing its row view, position and i as id; the
                // fail below runs only when no row contains the text.
                lv.performItemClick(zeile, i, i);
                return;
            }
        }
        fail("kein Eintrag " + text);
    }

    static void ja() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the caller reads files.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ersterStartLegtDateienAnUndZeigtWillkommen() throws Exception {
        MainActivity activity = starte();

        for (String name : new String[]{"autostartc.ccc", "alarm.txt", "vibrationsalarm.txt", "eigen.txt"}) {
            assertTrue(name, Dateien.datei(name).exists());
        }
        // A first start is expected to write the default interval "5".
        assertEquals("5", Dateien.lies("intervallzeit.txt"));
        assertEquals("Sie haben noch kein Medikamentenprofil erstellt!",
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Zum Einstieg", ((TextView) dialog.findViewById(R.id.textView35)).getText().toString());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(111));
    }

    @Test
    public void hauptlisteSortiertMitVorratUndFaelligeInRot() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Dateien.context()));
        // The widget exists before the start so the main screen's update can reach it.
        int widget = widgets.createWidget(Medikamentewidget.class, R.layout.medikamentewidget);
        // Written out of date order. Upcoming is expected as Alpha (+1), Beta (+2), Delta (+3),
        // while Gamma, dated yesterday with an older stamp, is due.
        alarme(datiert("Beta Uhrzeit 1", tag(2), "12", stempel(0), "0", "0"),
                datiert("Delta Uhrzeit 1", tag(3), "12", stempel(0), "0", "0"),
                datiert("Alpha Uhrzeit 1", tag(1), "12", stempel(0), "0", "0"),
                datiert("Gamma Uhrzeit 1", tag(-1), "12", stempel(-2), "0", "0"));
        // Alpha's 2 pieces at dose 1 last 2 days, which gives the warning and red marker. Beta's
        // 30 are shown as "30.00" with green. Delta has no stock file and no suffix.
        Dateien.schreibe("Alpha-restmenge.txt", "Boxinhalt:2\r\nDosis:1\r\nBemerkungen:");
        Dateien.schreibe("Beta-restmenge.txt", "Boxinhalt:30\r\nDosis:1\r\nBemerkungen:");

        MainActivity activity = starte();

        ListView kommend = activity.findViewById(R.id.listView);
        assertEquals(3, kommend.getAdapter().getCount());
        TextView alpha = eintrag(kommend, 0);
        TextView beta = eintrag(kommend, 1);
        assertTrue(alpha.getText().toString().endsWith("Alpha Uhrzeit 1\n(Medikamentenvorrat reicht nur noch für drei komplette Anwendungstage oder weniger!)"));
        assertEquals(R.drawable.rot, shadowOf(alpha.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(beta.getText().toString().endsWith("Beta Uhrzeit 1\n(Medikament reicht noch für 30.00 Anwendungstag(e))"));
        assertEquals(R.drawable.gruen, shadowOf(beta.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(eintrag(kommend, 2).getText().toString().endsWith("Delta Uhrzeit 1"));

        ListView faellig = activity.findViewById(R.id.listView2);
        assertEquals(View.VISIBLE, faellig.getVisibility());
        TextView gamma = eintrag(faellig, 0);
        String text = new SimpleDateFormat("d.MM.yyyy").format(tag(-1).getTime()) + " - 12:00 Uhr: Gamma Uhrzeit 1";
        assertEquals(text, gamma.getText().toString());
        assertEquals(Color.RED, gamma.getCurrentTextColor());

        View ansicht = widgets.getViewFor(widget);
        assertEquals("Jetzt einzunehmen:", ((TextView) ansicht.findViewById(R.id.appwidget_text)).getText().toString());
        TextView widgetText = ansicht.findViewById(R.id.appwidget_text2);
        assertEquals(text, widgetText.getText().toString());
        assertEquals(Color.RED, widgetText.getCurrentTextColor());
    }

    @Test
    public void faelligeEinnahmeBestaetigenEntferntAlarm() throws Exception {
        String zeile = datiert("Gamma Uhrzeit 1", tag(-1), "12", stempel(-2), "0", "0");
        alarme(zeile);
        // alarmkopie.txt holds the same line as alarm.txt, and vibrationsalarm.txt exists but is
        // empty.
        Dateien.schreibe("alarmkopie.txt", zeile + "\r\n");
        Dateien.schreibe("vibrationsalarm.txt", "");
        Dateien.schreibe("Gamma-restmenge.txt", "Boxinhalt:10\r\nDosis:2\r\nBemerkungen:abends");
        NotificationManager nm = (NotificationManager) Dateien.context().getSystemService(Context.NOTIFICATION_SERVICE);

        MyJobService dienst = Robolectric.buildService(MyJobService.class).create().get();
        // JobParameters has no public constructor, so this reflection must match the constructor
        // in the android.jar under test; a different signature throws NoSuchMethodException.
        JobParameters params = JobParameters.class.getConstructor(android.os.IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, android.content.ClipData.class, int.class, boolean.class,
                boolean.class, boolean.class, Uri[].class, String[].class, android.net.Network.class)
                .newInstance(null, null, 111, new PersistableBundle(), new Bundle(), null, 0, false, false, false,
                        null, null, null);
        dienst.onStartJob(params);
        Thread arbeiter = dienst.t1;
        if (arbeiter != null) {
            // Waits up to 10 s for the service's worker thread t1; null means no thread was
            // started.
            arbeiter.join(10000);
        }
        assertNotNull(shadowOf(nm).getNotification(3331));

        MainActivity activity = starte();
        tippe(activity.findViewById(R.id.listView2), "Gamma Uhrzeit 1");
        ja();

        // Confirming empties alarm.txt, takes stock from 10 to 8.0 while keeping the remarks,
        // leaves counter1 empty and removes notification 3331.
        assertEquals("", Dateien.lies("alarm.txt"));
        assertEquals("Boxinhalt:8.0\r\nDosis:2.0\r\nBemerkungen:abends", Dateien.lies("Gamma-restmenge.txt"));
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getPendingJob(111).getTransientExtras().getStringArrayList("counter1").isEmpty());
        assertNull(shadowOf(nm).getNotification(3331));
    }

    @Test
    public void infoZeigtProfilImPopup() throws Exception {
        alarme(datiert("Alpha Uhrzeit 1", tag(1), "08", stempel(0), "2", "Wochen"),
                datiert("Alpha Uhrzeit 2", tag(1), "20", stempel(0), "2", "Wochen"));
        // "~~~" separates remark lines, and the popup is expected to show it as a line break.
        Dateien.schreibe("Alpha-restmenge.txt", "Boxinhalt:20\r\nDosis:1\r\nBemerkungen:nach dem Essen~~~mit Wasser");
        MainActivity activity = starte();

        tippe(activity.findViewById(R.id.listView), "Alpha Uhrzeit 2");
        // Item 0 of the row's action dialog opens the info popup.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View inhalt = popup.getContentView();
        // The name is shown upper-cased in quotes. "2 x" matches the two time lines of Alpha, and
        // the interval, dose, stock and remarks follow from the files.
        String[] erwartet = {"INFORMATIONEN ZUM MEDIKAMENTENPROFIL\n\"ALPHA\":", "2 Wochen", "2 x je Anwendungstag.",
                "1 Stück", "20 Stück", "nach dem Essen\nmit Wasser"};
        int[] ids = {R.id.textView34, R.id.textView388, R.id.textView36, R.id.textView38, R.id.textView40, R.id.textView42};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(erwartet[i], ((TextView) inhalt.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void zeitLoeschenEntferntZeileVorratUndFoto() throws Exception {
        String bleibt = datiert("Alpha Uhrzeit 1", tag(1), "12", stempel(0), "0", "0");
        alarme(bleibt, datiert("Foto_1.jpg Uhrzeit 1", tag(2), "12", stempel(0), "0", "0"));
        Dateien.schreibe("Foto_1.jpg-restmenge.txt", "Boxinhalt:30\r\nDosis:1\r\nBemerkungen:");
        Dateien.schreibe("Foto_1.jpg", "kein Bild");
        MainActivity activity = starte();

        tippe(activity.findViewById(R.id.listView), "Foto_1.jpg Uhrzeit 1");
        // Item 2 of the same dialog asks to delete that time, quoting its reason.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Diesen Alarm: \"Foto_1.jpg Uhrzeit 1\" wirklich löschen?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ja();

        // Only the other line remains, and both files named after the photo reason are gone.
        assertEquals(bleibt + "\r\n", Dateien.lies("alarm.txt"));
        assertFalse(Dateien.datei("Foto_1.jpg-restmenge.txt").exists());
        assertFalse(Dateien.datei("Foto_1.jpg").exists());
    }

    @Test
    public void supportMailOeffnetAuswahl() {
        MainActivity activity = starte();
        shadowOf(activity).clickMenuItem(R.id.action_settings7);

        Intent gestartet;
        // Drains started activities until a chooser appears; gestartet ends up null if none was
        // started.
        while ((gestartet = shadowOf(activity).getNextStartedActivity()) != null
                && !Intent.ACTION_CHOOSER.equals(gestartet.getAction())) {
        }
        assertNotNull(gestartet);
        Intent mail = gestartet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Checks the first recipient address of the wrapped send intent.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Wartet bis zu 10 s, bis der Update-Thread den custom2-Dialog gezeigt hat. */
    private static Dialog updateDialog() throws Exception {
        // Polls up to 100 times at 100 ms, idling the looper each time. A dialog holding
        // dialogButtonOK2 counts as the update dialog; null means timeout.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.dialogButtonOK2) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void updateHinweisBeiNeuerVersion() throws Exception {
        // The served version file holds "2" and the stored one holds "1", so this start is
        // expected to show the update dialog.
        File ordner = Files.createTempDirectory("update").toFile();
        new File(ordner, "werbung").mkdir();
        Files.write(new File(ordner, "werbung/medikamenteversion.txt").toPath(), "2".getBytes());
        HttpServer server = UpdateServer.start(ordner, 80);
        try {
            Dateien.schreibe("medikamenteversion.txt", "1");
            MainActivity activity = starte();
            Dialog dialog = updateDialog();
            assertNotNull(dialog);
            dialog.findViewById(R.id.dialogButtonOK).performClick();
            // OK stores the newer number, then a view intent for the app's store page is expected.
            assertEquals("2", Dateien.lies("medikamenteversion.txt"));
            Intent gestartet;
            while ((gestartet = shadowOf(activity).getNextStartedActivity()) != null
                    && !Intent.ACTION_VIEW.equals(gestartet.getAction())) {
            }
            assertTrue(gestartet.getDataString().startsWith("https://play.google.com/store/apps/details?id=fenlalia.medikamente.app"));

            // Gleiche Nummern: kein Dialog mehr.
            starte();
            // With equal numbers, the appearance of medikamenteversionneu.txt is taken as the sign
            // that the check has run.
            for (int i = 0; i < 100 && !Dateien.datei("medikamenteversionneu.txt").exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(Dateien.datei("medikamenteversionneu.txt").exists());
            assertNull(updateDialogNachKurzerZeit());
        } finally {
            // Stopping in finally frees port 80 even when an assertion fails.
            server.stop(0);
        }
    }

    private static Dialog updateDialogNachKurzerZeit() throws Exception {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // isShowing filters out the dismissed dialog from the first start, which getLatestDialog
        // could still return.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialogButtonOK2) != null ? dialog : null;
    }
}
