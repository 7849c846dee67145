/*
 * Starts the background work when the broadcast arrives. Up to API 25 it starts StarterService
 * directly, and from API 26 on it schedules MyJobService through JobScheduler. After that it moves
 * a waiting new version file into place if one exists. Any exception in this path falls back to
 * starting StarterService.
 */
package fenlalia.medikamente.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

/* Startet den Hintergrunddienst (ab API 26 ueber einen Job) und ersetzt
 danach ggf. die alte Versionsdatei durch die neue. */

public class Autostart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        File file ;
        File neufile ;
        try {

        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1)
        { Intent serviceIntent = new Intent(context, StarterService.class);
            context.startService(serviceIntent);
        }
        else
        {

            // 26>= Must use JobScheduler instead of a Service

             ComponentName componentName = new ComponentName(context, MyJobService.class);

            // Job id 111 with a minimum latency of 100 ms and an override deadline of 300 ms makes
            // the job run almost at once after the broadcast.
            JobInfo jobInfo = new JobInfo.Builder(111,componentName).setMinimumLatency(100).setOverrideDeadline(300).build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
            }
            file = new File(context.getFilesDir(), "medikamenteversion.txt");


            // Neue Versionsdatei ersetzt ggf. die alte.
            neufile = new File(context.getFilesDir(),"medikamenteversionneu.txt");
            try {
                if(neufile.exists()==true){
                    // Deleting first frees the name, so the rename turns medikamenteversionneu.txt
                    // into medikamenteversion.txt. When no new file exists, the old one stays
                    // untouched, and a failed swap is caught here instead of triggering the outer
                    // fallback.
                    file.delete();
                    neufile.renameTo(file);
                }
            }
            catch (Exception e)
            {}
        }

catch (Exception e)
{   Intent serviceIntent = new Intent(context, StarterService.class);
    context.startService(serviceIntent);
}

         }
}
