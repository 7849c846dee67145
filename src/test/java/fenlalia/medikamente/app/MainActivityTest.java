package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity starte() {
        Intent start = Dateien.context().getPackageManager()
                .getLaunchIntentForPackage(Dateien.context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void ersterStartLegtDateienAnUndZeigtWillkommen() throws Exception {
        MainActivity activity = starte();

        for (String name : new String[]{"autostartc.ccc", "alarm.txt", "vibrationsalarm.txt", "eigen.txt"}) {
            assertTrue(name, Dateien.datei(name).exists());
        }
        assertEquals("5", Dateien.lies("intervallzeit.txt"));
        assertEquals("Sie haben noch kein Medikamentenprofil erstellt!",
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Zum Einstieg", ((TextView) dialog.findViewById(R.id.textView35)).getText().toString());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(111));
    }
}
