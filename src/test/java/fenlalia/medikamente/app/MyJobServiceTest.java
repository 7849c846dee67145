/*
 * Runs MyJobService under Robolectric with a list of medication lines and checks what one run
 * leaves behind: notification 3331, a broadcast, the widget texts, several files and a pending job
 * 111. einmalig builds a one-off entry at 12:00 a given number of days from today. starteJob
 * creates a widget and starts job 111 with the list in the transient extra "counter3". It then
 * waits for the service's worker thread and the main looper, so the assertions see finished work.
 * One test has an overdue entry and the other has only future ones.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    /** Eine einmalige Einnahme um 12:00, versatz Tage von heute, nie erledigt. */
    static String einmalig(String grund, int versatz) {
        // The date of today plus versatz days is formatted as dd.MM.yyyy and split at the dots
        // into three strings: day, month and year.
        String[] d = new SimpleDateFormat("dd.MM.yyyy").format(MainActivityTest.tag(versatz).getTime()).split("\\.");
        return Dateien.zeile(grund, d[0], d[1], d[2], "12", "00", "01.01.2000 - 00:00", "0", "0");
    }

    /** Startet Job 111 so, wie der JobScheduler ihn startet, und wartet auf den Arbeitsthread. */
    private static View starteJob(ArrayList<String> liste) throws Exception {
        int widget = shadowOf(AppWidgetManager.getInstance(Dateien.context()))
                .createWidget(Medikamentewidget.class, R.layout.medikamentewidget);
        Bundle transientExtras = new Bundle();
        transientExtras.putStringArrayList("counter3", liste);
        MyJobService dienst = Robolectric.buildService(MyJobService.class).create().get();
        // The list travels only in the transient extras, and the persistable bundle stays empty;
        // besides job id 111, every other argument is null, zero or false.
        dienst.onStartJob(new JobParameters(null, null, 111, new PersistableBundle(), transientExtras,
                null, 0, false, false, false, null, null, null));
        // t1 is read just after onStartJob, and when it is null there is nothing to wait for; the
        // 10000 ms bound keeps a stuck thread from hanging the test, and after it the assertions
        // run anyway.
        Thread arbeiter = dienst.t1;
        if (arbeiter != null) {
            arbeiter.join(10000);
        }
        // Runs whatever is still queued on the main thread before the widget views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppWidgetManager.getInstance(Dateien.context())).getViewFor(widget);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void faelligeEinnahmeLoestAlarmAusUndPlantDenJobNeu() throws Exception {
        // Both tests create this file empty before the run.
        Dateien.datei("vibrationsalarm.txt").createNewFile();
        ArrayList<String> liste = new ArrayList<>(Arrays.asList(
                einmalig("Aspirin Uhrzeit 1", -1), einmalig("Ibuprofen Uhrzeit 1", 1)));

        View widget = starteJob(liste);

        // alarmkopie.txt must hold the list in its order, with each line, the last included, ended
        // by CRLF.
        assertEquals(String.join("\r\n", liste) + "\r\n", Dateien.lies("alarmkopie.txt"));
        NotificationManager nm = Dateien.context().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(3331));
        assertEquals("android.resource://fenlalia.medikamente.app/" + R.raw.alarm_clock,
                String.valueOf(nm.getNotificationChannel(MyJobService.ANDROID_CHANNEL_ID).getSound()));
        // Only checks that every duration in the channel's vibration pattern is above zero.
        for (long dauer : nm.getNotificationChannel(MyJobService.ANDROID_CHANNEL_ID).getVibrationPattern()) {
            assertTrue(dauer > 0);
        }
        List<Intent> gesendet = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(gesendet.stream().anyMatch(i -> "hollimedikamente".equals(i.getAction())
                && "Medikamente".equals(i.getStringExtra("Medikamentealarm"))));
        assertEquals("Jetzt einnehmen:", text(widget, R.id.appwidget_text));
        // Only the Aspirin entry, one day overdue, is shown; Ibuprofen, due tomorrow, is not.
        assertEquals("Aspirin Uhrzeit 1", text(widget, R.id.appwidget_text2));
        assertTrue(Dateien.datei("lebenoch.txt").exists());
        assertTrue(Dateien.datei("alarmrhythmus.txt").exists());
        // Job 111 must be pending again after the run, so the run schedules its own next start.
        assertNotNull(Dateien.context().getSystemService(JobScheduler.class).getPendingJob(111));
    }

    @Test
    public void ohneFaelligeEinnahmeZeigtDasWidgetDieNaechsteOhneAlarm() throws Exception {
        Dateien.datei("vibrationsalarm.txt").createNewFile();
        ArrayList<String> liste = new ArrayList<>(Arrays.asList(
                einmalig("Ibuprofen Uhrzeit 1", 2), einmalig("Aspirin Uhrzeit 1", 1)));

        View widget = starteJob(liste);

        Calendar morgen = MainActivityTest.tag(1);
        assertEquals("Demnächst fällige Einnahme:", text(widget, R.id.appwidget_text));
        // The expected text is tomorrow's date, then " - 12:00: ", then the reason.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(morgen.getTime()) + " - 12:00: Aspirin Uhrzeit 1",
                text(widget, R.id.appwidget_text2));
        // With no entry overdue, no notification 3331 may be posted.
        assertNull(shadowOf(Dateien.context().getSystemService(NotificationManager.class)).getNotification(3331));
        assertNotNull(Dateien.context().getSystemService(JobScheduler.class).getPendingJob(111));
    }
}
