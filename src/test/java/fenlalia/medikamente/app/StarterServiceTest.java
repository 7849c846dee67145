/*
 * Runs StarterService under Robolectric, started once with an overdue entry in the extra
 * "counter3" and once with a list in "counter33". The first test waits for the worker thread t1
 * and the main looper. It then checks the same results as the job-service test, and also a restart
 * of the service with extra "medi" and an AlarmManager alarm whose PendingIntent targets
 * StarterService. The second test checks that the sync toast appears for the "counter33" start and
 * not for a later start without extras.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StarterServiceTest {

    @Test
    public void faelligeEinnahmeLoestAlarmAusUndDerDienstStelltSichWieder() throws Exception {
        Dateien.datei("vibrationsalarm.txt").createNewFile();
        int id = shadowOf(AppWidgetManager.getInstance(Dateien.context()))
                .createWidget(Medikamentewidget.class, R.layout.medikamentewidget);
        ArrayList<String> liste = new ArrayList<>(Arrays.asList(
                MyJobServiceTest.einmalig("Aspirin Uhrzeit 1", -1), MyJobServiceTest.einmalig("Ibuprofen Uhrzeit 1", 1)));
        Intent start = new Intent(Dateien.context(), StarterService.class).putStringArrayListExtra("counter3", liste);

        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        StarterService dienst = Robolectric.buildService(StarterService.class, start).create().startCommand(0, 1).get();
        // Waits up to 10000 ms for the worker thread, if one was started, before the main looper
        // is idled.
        Thread arbeiter = dienst.t1;
        if (arbeiter != null) {
            arbeiter.join(10000);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(String.join("\r\n", liste) + "\r\n", Dateien.lies("alarmkopie.txt"));
        assertNotNull(shadowOf(Dateien.context().getSystemService(NotificationManager.class)).getNotification(3331));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "hollimedikamente".equals(i.getAction())));
        View widget = shadowOf(AppWidgetManager.getInstance(Dateien.context())).getViewFor(id);
        assertEquals("Jetzt einnehmen:", ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString());
        // Der erste Alarm startet den Dienst still ("medi") erneut und plant den naechsten Lauf.
        Intent neustart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("medi", neustart.getStringExtra("medi"));
        assertTrue(Dateien.datei("lebenoch.txt").exists());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(Dateien.context().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The scheduled alarm's PendingIntent is resolved back to its saved intent, whose
        // component must be StarterService.
        assertEquals(StarterService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void synchronisierungWirdNurBeimSynchronisierenGemeldet() throws Exception {
        ArrayList<String> liste = new ArrayList<>(Arrays.asList(MyJobServiceTest.einmalig("Aspirin Uhrzeit 1", 1)));
        ServiceController<StarterService> dienst = Robolectric.buildService(StarterService.class,
                new Intent(Dateien.context(), StarterService.class).putStringArrayListExtra("counter33", liste))
                .create().startCommand(0, 1);
        // The toast is checked right after startCommand, before any wait on the worker thread, so
        // it must be shown during the start itself.
        assertTrue(ShadowToast.showedToast("Daten wurden erfolgreich synchronisiert!"));

        // Clearing the recorded toasts lets the next check see only the second start.
        ShadowToast.reset();
        // der naechste Lauf, wie der AlarmManager ihn ohne Extras startet
        dienst.withIntent(new Intent(Dateien.context(), StarterService.class)).startCommand(0, 2);
        assertFalse(ShadowToast.showedToast("Daten wurden erfolgreich synchronisiert!"));
        // The test ends only once this start's worker thread finishes or 10000 ms pass; no
        // assertion depends on it.
        Thread arbeiter = dienst.get().t1;
        if (arbeiter != null) {
            arbeiter.join(10000);
        }
    }
}
