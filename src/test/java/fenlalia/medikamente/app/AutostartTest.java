/*
 * Checks that a boot-completed broadcast makes the app schedule job 111 and promote the content of
 * medikamenteversionneu.txt into medikamenteversion.txt.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutostartTest {

    @Test
    public void nachDemNeustartWirdJob111GeplantUndDieNeueVersionsdateiUebernommen() throws Exception {
        Dateien.schreibe("medikamenteversion.txt", "1");
        Dateien.schreibe("medikamenteversionneu.txt", "2");

        Dateien.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only queued; idling the main looper runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(Dateien.context().getSystemService(JobScheduler.class).getPendingJob(111));
        assertEquals("2", Dateien.lies("medikamenteversion.txt"));
        // After the content is copied over, the new-version file must be gone.
        assertFalse(Dateien.datei("medikamenteversionneu.txt").exists());
    }
}
