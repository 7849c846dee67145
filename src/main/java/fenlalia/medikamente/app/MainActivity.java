/*
 * Main screen of a medication reminder: it reads alarm.txt, where each line holds nine fields
 * joined by "+++" (name, day, month, year, hour, minute, last confirmation time, interval count,
 * interval unit), and sorts the lines into due entries and upcoming entries ordered by time. Both
 * groups are shown in two lists and mirrored to the home-screen widget. Confirming a due entry
 * runs bestaetige, which rewrites alarm.txt, advances interval alarms, lowers the stock count in
 * the matching "-restmenge.txt" file and hands the new line list to StarterService (API 25 and
 * below) or to JobScheduler job 111 running MyJobService. onCreate fills the list fields once from
 * the file, checks a remote version number on a worker thread and restarts background work when
 * lebenoch.txt is stale. onResume re-registers the receiver, reschedules background work and
 * rebuilds both lists.
 */
package fenlalia.medikamente.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The activity keeps its parse state in fields: grund through intervallgroesse are overwritten for
 * every alarm line processed by onResume or bestaetige, so after a pass they hold the values of
 * the last line handled, and nested listeners read them later.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Reset to false at every onResume and set to true inside the UI pass only when at least one
     * due entry was found, so it reflects the most recent rebuild of the lists.
     */
    boolean faelligeangezeigt =false;
    /**
     * Field 0 of an alarm line, the profile text; its part before " Uhrzeit" is the base name used
     * for stock and photo files.
     */
    String grund;
    /**
     * Day, month and year are either digits or the placeholders "TT", "MM" and "JJJJ"; when all
     * three are placeholders the code substitutes today's date, which makes the alarm repeat each
     * day.
     */
    String tag;
    String monat;
    String jahr;
    String stunde;
    String minute;
    /**
     * Field 6, the last confirmation time in sdf format; an alarm counts as due only while this
     * time lies before the alarm time.
     */
    String erledigt;
    /**
     * Stays null until a row in the due list is tapped; the confirm dialog is shown only after
     * that assignment, so bestaetige always finds it set when reached through the dialog.
     */
    String auswahl;

    /**
     * lv shows upcoming entries, lv1 shows due entries; both start invisible and each UI pass in
     * onResume decides which one becomes visible.
     */
    ListView lv;
    ListView lv1;
    /**
     * list and list3 receive the same alarm.txt lines in onCreate: list drives the outer loop in
     * onResume and zeigeinfo, while list3 is scanned separately to count how many lines share a
     * base name.
     */
    ArrayList list;
    ArrayList list2;
    ArrayList list3;
    /**
     * Entries have the form "<sdf date> Uhr:\n<grund>" plus an optional stock note, kept in
     * ascending time order by the insertion search in onResume.
     */
    ArrayList zukuenftigealarme;
    /**
     * Entries have the form "<sdf date> Uhr: <grund>"; each is inserted at index 0, so the list
     * ends up in reverse file order and its first element is the last due line of the file.
     */
    ArrayList faelligealarme;

    /**
     * Field 7 and field 8: a count and a unit of "Tage", "Wochen" or "Monate"; "0" in either field
     * marks an alarm without an interval.
     */
    String intervallzahl;
    String intervallgroesse;
    /**
     * Reused for both lists; after a pass with due entries it refers to the due-list adapter.
     */
    private BaseAdapter fAdapter;

    File alarmFile;

    /**
     * Shared stream fields reused by every write in this class; each write opens a new stream,
     * writes and closes it before the next write replaces the reference.
     */
    FileOutputStream fileout;
    OutputStreamWriter outputWriter;

    TextView textView1;
    TextView textView16;
    TextView textView43;
    TextView hinweis1;
    TextView hinweis2;
    /**
     * Set to 0 in onCreate and to 1 after the first pass that shows due entries, so the random
     * launch check runs at most once per activity instance.
     */
    int empfehlunggeprueft;

    /**
     * Non-null only while the info popup from zeigeinfo is on screen; onPause, onBackPressed and
     * the popup's close button dismiss it and set it back to null.
     */
    PopupWindow popupWindow;
    /**
     * Formats the days of supply with two decimals, for example 12.5 becomes "12.50".
     */
    DecimalFormat precision;



    /**
     * Parses and formats alarm times; day 5 of month 3 at 08:30 formats as "5.03.<year> - 08:30".
     * The same pattern is used for the stored confirmation time, for list entries and for the date
     * prefix parsed back out of list entries.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("d.MM.yyyy - HH:mm");
    /**
     * ft1, ft2 and ft3 extract year, two-digit month and unpadded day; they fill the placeholder
     * date with today and write the next date of an interval alarm back in the same shape as
     * stored fields.
     */
    SimpleDateFormat ft1 = new SimpleDateFormat ("yyyy");
    SimpleDateFormat ft2 = new SimpleDateFormat ("MM");
    SimpleDateFormat ft3 = new SimpleDateFormat ("d");


    /**
     * Full text of the tapped upcoming row; zeigeinfo and the edit and delete actions cut the
     * profile name out of it.
     */
    String uebergabe;
    /**
     * Starts the background alarm work when it receives any broadcast, using the same version
     * split as the rest of the class.
     */
    BroadcastReceiver mybroadcast = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Up to API 25 the service is started directly; from API 26 background service starts
            // are restricted, so a job is scheduled instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Intent intentService = new Intent(context, StarterService.class);
                intentService.putExtra("medi", "medi");
                context.startService(intentService);
            } else {
                JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);
                // Scheduling a job with an id that is already pending replaces that job, so the
                // check keeps an existing job 111 in place.
                if (jobScheduler.getPendingJob(111) == null) {

                    ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                    // No constraints are set: the job may run after 100 ms and must run by 300 ms,
                    // so it starts almost at once.
                    builder.setMinimumLatency(100);
                    builder.setOverrideDeadline(300);
                    MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                }

            }
        }
    };





    /**
     * Registered in onResume for action "hollimedikamente" and unregistered in onPause, so it
     * reacts only while the activity is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing action, missing extras or missing "Medikamentealarm" value throws a
                // NullPointerException, which the empty catch swallows, so such broadcasts are
                // ignored.
                if(intent.getAction().equalsIgnoreCase("hollimedikamente")){
                    Bundle extras = intent.getExtras();

                    String status = extras.getString("Medikamentealarm");
                    if (status.equals("Medikamente")) {


                        // faelligeangezeigt is true while due alarms are on screen. In that case the activity
                        // is not started again over itself.
                        if(faelligeangezeigt==false) {
                            Intent intent2 = new Intent(context, MainActivity.class);
                            startActivity(intent2);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    };



    /**
     * Runs the version check on a worker thread, checks or starts background work with an info
     * dialog, creates first-run files, binds the views and reads alarm.txt into list and list3
     * before onResume builds the lists.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        try {
            // Network access is not allowed on the main thread, so the download and comparison run
            // here and only the resulting dialog is posted back to the UI thread.
            Thread update = new Thread() {
                @Override
                public void run() {

                    File file1 = new File(getFilesDir(), "medikamenteversion.txt");
                    File file2 = new File(getFilesDir(), "medikamenteversionneu.txt");
                    File tempFile = new File(getFilesDir(), "updatetemp.txt");

                    // Clears a leftover temp file from an earlier incomplete download before a new
                    // one starts.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }


                    final ConnectivityManager connMgr =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                    // Without an active connection the whole check is skipped and nothing is
                    // shown.
                    if (netInfo != null && netInfo.isConnected()) {
                        try {


                            URL downloadUrl = new URL("http://updates.example/werbung/medikamenteversion.txt");
                            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                            conn.setConnectTimeout(3000);
                            conn.connect();
                            // getContentLength returns -1 when the server sends no length, and the
                            // size check below then accepts any download.
                            long fileLength = conn.getContentLength();
                            // Stream to read file
                            BufferedInputStream input = new BufferedInputStream(conn.getInputStream());

                            // Copy hosted txt file to tempfile
                            FileOutputStream output = new FileOutputStream(new File(getFilesDir(), tempFile.getName()));
                            // Copies the response body in chunks of up to 1024 bytes until read
                            // returns -1 at the end of the stream.
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data, 0, 1024)) != -1) {
                                output.write(data, 0, count);
                            }

                            output.flush();
                            output.close();
                            input.close();
                            conn.disconnect();

                            // Only a download at least as large as announced replaces
                            // medikamenteversionneu.txt; a shorter one stays in updatetemp.txt and
                            // is deleted on the next launch.
                            if (tempFile.length() >= fileLength) {
                                if (file2.exists()) {
                                    file2.delete();
                                }
                                tempFile.renameTo(file2);
                            }

                            // The first run has no medikamenteversion.txt, so the else branch
                            // turns the downloaded file into the baseline without any dialog.
                            if (file1.exists()) {
                                int oldnumber = 0;
                                int newnumber = 0;

                                File file = new File(getFilesDir(), file1.getName());
                                FileInputStream fis = new FileInputStream(file);
                                DataInputStream di = new DataInputStream(fis);
                                BufferedReader br = new BufferedReader(new InputStreamReader(di));
                                String zeile = "";
                                // The loop keeps the value of the last line; a non-numeric line
                                // throws NumberFormatException, which the outer catch swallows,
                                // ending the check silently.
                                while ((zeile = br.readLine()) != null) {
                                    oldnumber = Integer.valueOf(zeile);
                                }
                                di.close();

                                if (file2.exists()) {

                                    File file4 = new File(getFilesDir(), file2.getName());
                                    FileInputStream fis2 = new FileInputStream(file4);
                                    DataInputStream di2 = new DataInputStream(fis2);
                                    BufferedReader br2 = new BufferedReader(new InputStreamReader(di2));
                                    String zeile2 = "";
                                    while ((zeile2 = br2.readLine()) != null) {
                                        newnumber = Integer.valueOf(zeile2);
                                    }

                                    di2.close();


                                    // Equal numbers mean no update; the new file is left in place
                                    // and overwritten by the next download.
                                    if (newnumber == oldnumber) {
                                    } else {

                                        // Dialogs must be created on the UI thread, so the dialog
                                        // is built in a Runnable posted to the main looper.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                final Dialog dialog2 = new Dialog(MainActivity.this);
                                                dialog2.setContentView(R.layout.custom2);
                                                dialog2.setTitle("Hinweis:");
                                                TextView text = (TextView) dialog2.findViewById(R.id.text);
                                                text.setText("Für diese App liegt ein neues Update vor. Bitte rufen Sie nach der Installation des Updates die App unbedingt einmal auf, um die Hintergrundprozesse für die Alarmierung wieder zu starten!");

                                                Button dialogButton = (Button) dialog2.findViewById(R.id.dialogButtonOK);
                                                Button dialogButton2 = (Button) dialog2.findViewById(R.id.dialogButtonOK2);


                                                // Opens the store page of this package, then
                                                // promotes the new version file to the baseline so
                                                // the dialog does not reappear for the same number,
                                                // then makes sure background work runs.
                                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog2.dismiss();
                                                        final String appPackageName = "fenlalia.medikamente.app";

                                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=de"));
                                                        startActivity(i);

                                                        // Delete-then-rename is needed because the rename
                                                        // does not replace an existing target; after it,
                                                        // medikamenteversion.txt holds the new number.
                                                        file1.delete();
                                                        file2.renameTo(file1);


                                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                                            Intent intent = new Intent(MainActivity.this, StarterService.class);
                                                            intent.putExtra("medi", "medi");
                                                            startService(intent);
                                                        } else {
                                                            JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);

                                                            if (jobScheduler.getPendingJob(111) == null) {

                                                                ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                                                                JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                                                                builder.setMinimumLatency(100);
                                                                builder.setOverrideDeadline(300);
                                                                MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                                                            }

                                                        }

                                                    }
                                                });

                                                // Same as the first button without opening the
                                                // store: the new number becomes the baseline and
                                                // background work is ensured.
                                                dialogButton2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog2.dismiss();


                                                        file1.delete();
                                                        file2.renameTo(file1);


                                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                                            Intent intent = new Intent(MainActivity.this, StarterService.class);
                                                            intent.putExtra("medi", "medi");
                                                            startService(intent);
                                                        } else {
                                                            JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);

                                                            if (jobScheduler.getPendingJob(111) == null) {

                                                                ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                                                                JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                                                                builder.setMinimumLatency(100);
                                                                builder.setOverrideDeadline(300);
                                                                MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                                                            }

                                                        }


                                                    }
                                                });

                                                // Skips showing the dialog if the activity is
                                                // already finishing, since a dialog on a finishing
                                                // activity cannot be attached to its window.
                                                if (!isFinishing()) {
                                                    dialog2.show();
                                                }

                                            }
                                        });


                                    }
                                }


                            } else {
                                if (file2.exists()) {
                                    file2.renameTo(file1);
                                }
                            }


                        } catch (Exception e) {
                        }
                    }
                }

            };

            if (update.getState() == Thread.State.NEW) {
                update.start();
            }


            // Hintergrundprozesse gelten als beendet, wenn lebenoch.txt seit mehr als 63 Minuten nicht aktualisiert wurde
            File flebedatei =new File(getFilesDir(),"lebenoch.txt");
            // Example: if lebenoch.txt was last modified at 10:00, the limit is 11:03; opening the
            // app at 11:05 makes jetzt later than the limit, so background work is restarted and
            // the warning dialog appears.
            if (flebedatei.exists()){
                long datetime = flebedatei.lastModified();
                Date date = new Date(datetime);
                // Calendar.getTime returns the current instant whatever the zone, so jetzt is
                // simply the present moment.
                Calendar deutschland = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                Date jetzt = deutschland.getTime();

                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date);
                // 4*15+3 gives 63 minutes added to the file's modification time.
                int addiere = 4*15+3;
                gc.add(GregorianCalendar.MINUTE, addiere);
                date =gc.getTime();
                if (jetzt.compareTo(date) > 0) {

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        Intent intent = new Intent(MainActivity.this, StarterService.class);
                        intent.putExtra("medi", "medi");
                        startService(intent);
                    } else {
                        JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);

                        if (jobScheduler.getPendingJob(111) == null) {

                            ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                            JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                            builder.setMinimumLatency(100);
                            builder.setOverrideDeadline(300);
                            MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                        }

                    }

                    // Warning dialog built from the custom layout; its button restarts the
                    // background work.
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.custom);
                    dialog.setTitle("Achtung!");
                    TextView text = (TextView) dialog.findViewById(R.id.textView35);
                    text.setText("Hinweis:");
                    TextView text0 = (TextView) dialog.findViewById(R.id.text);
                    text0.setText("Die für die Alarmauslösung erforderlichen Hintergrundprozesse dieser App wurden zwischenzeitlich aus unbekanntem Grund beendet. Durch einen Klick auf den Button unten können Sie diese Prozesse aber wieder starten. Falls die Energiespar-Funktion dieses Smartphones aktiviert wurde, müssen Sie diese App als Ausnahme definieren, um dieses Problem künftig zu vermeiden.");

                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setText("Hintergrundprozesse neu starten");
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();


                            // This path starts the service without the "medi" extra and schedules
                            // job 111 without the pending check, so any pending job 111 is
                            // replaced.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                Intent intent = new Intent(MainActivity.this, StarterService.class);
                                startService(intent);
                            } else {
                                JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);

                                ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                                builder.setMinimumLatency(100);
                                builder.setOverrideDeadline(300);
                                MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                            }


                        }
                    });

                    dialog.show();

                }
            }else{
                // When lebenoch.txt does not exist, background work is started and a welcome
                // dialog is shown whose button starts the work again and then opens
                // Main10Activity.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Intent intent = new Intent(MainActivity.this, StarterService.class);
                    intent.putExtra("medi", "medi");
                    startService(intent);
                } else {
                    JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);

                    if (jobScheduler.getPendingJob(111) == null) {

                        ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                        builder.setMinimumLatency(100);
                        builder.setOverrideDeadline(300);
                        MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                    }

                }


                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.custom);
                dialog.setTitle("Hinweis");
                TextView text = (TextView) dialog.findViewById(R.id.textView35);
                text.setText("Zum Einstieg");
                TextView text0 = (TextView) dialog.findViewById(R.id.text);
                text0.setText("Vielen Dank, dass Sie \"Fenlalia Medikamente App\" installiert haben. Sie können anschließend über den Menüpunkt \"Medikamentenprofil erstellen\" mit der Eingabe Ihrer Medikamentenprofile beginnen.\n\nWichtiger Hinweis: Stellen Sie sicher, dass die Hintergrundprozesse dieser App nicht durch andere Anwendungen wie etwa das Energiesparmanagement Ihres Smartphones blockiert werden. Nähere Informationen dazu sollten Sie in der Bedienungsanleitung finden.\n\nBei eventuell auftretenden Fragen finden Sie sicher im Menüpunkt \"Hilfe\" eine passende Antwort.\n\nDie App stellt auch ein Widget zur Verfügung, mit dem Sie sich kurze Infos aus der App auch direkt auf dem Startbildschirm anschauen können.");

                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setText("Infofenster schließen");
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();


                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                            Intent intent = new Intent(MainActivity.this, StarterService.class);
                            intent.putExtra("medi", "medi");
                            startService(intent);
                        } else {
                            JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);

                            if (jobScheduler.getPendingJob(111) == null) {

                                ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                                builder.setMinimumLatency(100);
                                builder.setOverrideDeadline(300);
                                MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                            }

                        }

                        // start neue klasse
                        Intent i = new Intent(MainActivity.this, Main10Activity.class);
                        startActivity(i);
                    }
                });

                dialog.show();

            }


        }catch (Exception e) {
            // Any exception from the version thread setup or the dialogs ends up here and is shown
            // as a short toast with the exception text.
            Toast.makeText(getBaseContext(), "fehler " + e, Toast.LENGTH_SHORT).show();

        }



        precision = new DecimalFormat("0.00");


        // autostartc.ccc marks that first-run setup has happened: the block runs only while the
        // marker is missing, and since the marker is created first, a later failure inside the
        // block is swallowed and the block does not run again.
        File autostartFile = new File(getFilesDir(), "autostartc.ccc");
        if (!autostartFile.exists()) {
            try {
                autostartFile.createNewFile();

                File vibrationfile = new File(getFilesDir(), "vibrationsalarm.txt");
                if (!vibrationfile.exists()) {
                    vibrationfile.createNewFile();

                }

                File eigenton = new File(getFilesDir(), "eigen.txt");
                if (!eigenton.exists()) {
                    eigenton.createNewFile();

                }

                // The intervallzeit file and its copy are created with the text "5" only when
                // absent, so existing values are never overwritten here.
                File intervallzeitfile = new File(getFilesDir(), "intervallzeit.txt");
                if (!intervallzeitfile.exists()) {

                    fileout = openFileOutput(intervallzeitfile.getName(), Context.MODE_PRIVATE);
                    outputWriter = new OutputStreamWriter(fileout);
                    outputWriter.write("5");
                    outputWriter.close();
                    fileout.close();
                }

                File intervallzeitfile2 = new File(getFilesDir(), "intervallzeit_kopie.txt");
                if (!intervallzeitfile2.exists()) {

                    fileout = openFileOutput(intervallzeitfile2.getName(), Context.MODE_PRIVATE);
                    outputWriter = new OutputStreamWriter(fileout);
                    outputWriter.write("5");
                    outputWriter.close();
                    fileout.close();
                }


                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Intent intent = new Intent(MainActivity.this, StarterService.class);
                    intent.putExtra("medi", "medi");
                    startService(intent);
                } else {
                    JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);


                    if (jobScheduler.getPendingJob(111) == null) {

                        ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                        builder.setMinimumLatency(100);
                        builder.setOverrideDeadline(300);
                        MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                    }


                }
            } catch (Exception e) {


            }

        }



        textView1 = (TextView) findViewById(R.id.textView);
        textView43 = (TextView) findViewById(R.id.textView43);
        textView16 = (TextView) findViewById(R.id.textView16);
        lv=(ListView)findViewById(R.id.listView);
        lv1=(ListView)findViewById(R.id.listView2);
        hinweis1 =(TextView)findViewById(R.id.textView9);
        hinweis2 =(TextView)findViewById(R.id.textView10);
        // The labels and lists start hidden; the UI pass in onResume decides what becomes visible.
        textView16.setVisibility(View.INVISIBLE);
        hinweis1.setText("Demnächst einzunehmende Medikamente:");
        empfehlunggeprueft =0;
        lv.setVisibility(View.INVISIBLE);
        lv1.setVisibility(View.INVISIBLE);


        try {
            // On the first launch alarm.txt is created empty together with an empty
            // vibratemodus.txt; later launches keep both.
            alarmFile = new File(getFilesDir(), "alarm.txt");
            if (!alarmFile.exists()) {
                alarmFile.createNewFile();

                File vibratefile = new File(getFilesDir(), "vibratemodus.txt");
                if(!vibratefile.exists()){
                    vibratefile.createNewFile();
                }
            }



            list = new ArrayList();
            list3 =new ArrayList();

            FileInputStream fInput = openFileInput("alarm.txt");
            InputStreamReader streamReader = new InputStreamReader(fInput);
            BufferedReader buffreader = new BufferedReader(streamReader);
            String line = "";
            int counter=0;
            // Each line of alarm.txt is one alarm; counter counts them so an empty file can be
            // detected.
            while ((line = buffreader.readLine()) != null) {
                list.add(line);
                list3.add(line);
                Log.i("anfang",line);
                counter++;
            }

            buffreader.close();
            fInput.close();

            // An empty alarm.txt shows the "no profile yet" text and writes the matching message
            // into every placed widget.
            if (counter==0){
                textView1.setVisibility(View.VISIBLE);
                textView1.setText("Sie haben noch kein Medikamentenprofil erstellt!");
                try {
                    // All placed widget instances get the same RemoteViews; taps on the layout,
                    // both texts and the image send a broadcast to Medikamentewidget.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    RemoteViews remoteViews;
                    ComponentName watchWidget;
                    remoteViews = new RemoteViews(getPackageName(), R.layout.medikamentewidget);
                    watchWidget = new ComponentName(getApplicationContext(), Medikamentewidget.class);

                    int[] data = appWidgetManager.getAppWidgetIds(watchWidget);
                    Intent titleIntent = new Intent(MainActivity.this, Medikamentewidget.class);
                    titleIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // setAction replaces the earlier action, so the broadcast carries
                    // Medikamentewidget.YOUR_AWESOME_ACTION.
                    titleIntent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
                    PendingIntent pendingIntent;
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // updates and refreshes its extras.
                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent);


                    remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.imageView234, pendingIntent);

                    remoteViews.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
                    remoteViews.setTextViewText(R.id.appwidget_text2, "Es wurden noch keine Medikamentenprofile erfasst.");
                    remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));

                    appWidgetManager.updateAppWidget(data, remoteViews);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: " + e, Toast.LENGTH_LONG).show();}
            }

        }catch (Exception e){

            textView1.setText("Sie haben noch kein Medikamentenprofil erstellt!");
            textView1.setVisibility(View.VISIBLE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            RemoteViews remoteViews;
            ComponentName watchWidget;
            remoteViews = new RemoteViews(getPackageName(), R.layout.medikamentewidget);
            watchWidget = new ComponentName(getApplicationContext(), Medikamentewidget.class);

            int[] data = appWidgetManager.getAppWidgetIds(watchWidget);
            Intent titleIntent = new Intent(MainActivity.this, Medikamentewidget.class);
            titleIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            titleIntent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent);


            remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.imageView234, pendingIntent);

            remoteViews.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
            remoteViews.setTextViewText(R.id.appwidget_text2, "Es wurden noch keine Medikamentenprofile erfasst.");
            remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));

            appWidgetManager.updateAppWidget(data, remoteViews);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each settings item shows a wait toast, starts its target activity and finishes this one, so
     * returning builds the main screen from scratch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity2.class));
            finish();
            return true;
        }


        if (id == R.id.action_settings2) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity3.class));
            finish();
            return true;
        }

        if (id == R.id.action_settings3) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity4.class));
            finish();
            return true;
        }

        if (id == R.id.action_settings4) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity5.class));
            finish();
            return true;
        }

        if (id == R.id.action_settings5) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity6.class));
            finish();
            return true;
        }

        if (id == R.id.action_settings6) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity7.class));
            finish();
            return true;
        }

        // Opens a chooser for a prefilled support e-mail; this activity stays open.
        if (id == R.id.action_settings7) {


            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{"support@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Supportanfrage \"Fenlalia Medikamente App\"");
            emailIntent
                    .putExtra(android.content.Intent.EXTRA_TEXT,
                            "Bei mir ist folgendes Problem aufgetreten:");
            startActivity(Intent.createChooser(emailIntent, "Sende E-Mail..."));


            return true;
        }





        return super.onOptionsItemSelected(item);
    }






    /**
     * Confirms the due entry in auswahl: stops background work, rewrites alarm.txt without the
     * matching lines, appends an updated line unless the alarm was one-time, lowers the stock
     * count, then sends the current file lines to the background work and cancels the alarm
     * notification.
     */
    public void bestaetige(){
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // cancelAll removes every job of this app, including job 111, so nothing reads
                // alarm.txt while it is rewritten.
                stopService(new Intent(MainActivity.this, StarterService.class));
            } else {
                JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();

            }



            Calendar deutschland = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
            Date jetzt = deutschland.getTime();

            FileInputStream fInput = openFileInput("alarm.txt");
            InputStreamReader streamReader = new InputStreamReader(fInput);
            BufferedReader buffreader = new BufferedReader(streamReader);
            String line = "";
            ArrayList listnew = new ArrayList();
            while ((line = buffreader.readLine()) != null) {
                listnew.add(line);

            }
            buffreader.close();
            fInput.close();
            // An empty alarm.txt skips the rewrite; the later steps still reschedule background
            // work with an empty list.
            if (listnew.size() > 0) {
                hinweis1.setText("Nächste fällige Einnahmezeitpunkte:");
                File file = new File(MainActivity.this.getFilesDir(), "alarm.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // MODE_PRIVATE truncates alarm.txt, so it is rebuilt from listnew below.
                fileout = MainActivity.this.openFileOutput("alarm.txt", Context.MODE_PRIVATE);
                outputWriter = new OutputStreamWriter(fileout);



                for (int i = 0; i < listnew.size(); i++) {
                    Log.i("bestätige", listnew.get(i).toString());

                    String[] timeArray = listnew.get(i).toString().split(Pattern.quote("+++"));

                    // "auswahl" holds the tapped due-list text, "<date> Uhr: <grund>". Index 1 after
                    // splitting on " Uhr: " is the profile text, which must equal field 0 of an
                    // alarm.txt line exactly to match.
                    String[] cropped =auswahl.toString().split(Pattern.quote(" Uhr: "));
                    String cropped2 = cropped[1].toString();

                    // Every line whose field 0 matches is dropped from the rewrite, and the fields
                    // of the last such line are copied into the scratch fields.
                    if (timeArray[0].toString().equals(cropped2)) {


                        grund = timeArray[0];
                        tag = timeArray[1];
                        monat = timeArray[2];
                        jahr = timeArray[3];
                        stunde = timeArray[4];
                        minute = timeArray[5];
                        erledigt = timeArray[6];
                        intervallzahl = timeArray[7];
                        intervallgroesse = timeArray[8];


                    }

                    // Non-matching lines are written back in their original order.
                    if (!timeArray[0].toString().equals(cropped2)) {
                        outputWriter.write(listnew.get(i).toString() + "\r\n");

                    }

                }

                outputWriter.close();
                fileout.close();
                Log.i("helgaaaaaaaaaaa", grund + tag + monat + jahr + intervallgroesse + intervallzahl);

                // A concrete date with both interval fields "0" is one-time, so the line stays
                // removed; a placeholder date or any interval keeps the alarm and its line is
                // appended again.
                boolean einmaligeralarm= !tag.equals("TT") && !monat.equals("MM") && !jahr.equals("JJJJ") && intervallzahl.equals("0") && intervallgroesse.equals("0");

                if (!einmaligeralarm) {


                    Log.i("helgaaaaaaaaaaa", "jaaaaaaaaaaa");
                    File file2 = new File(MainActivity.this.getFilesDir(), "alarm.txt");
                    if (!file2.exists()) {
                        file2.createNewFile();
                    }

                    // MODE_APPEND reopens alarm.txt after the rewrite so the updated line goes to
                    // the end of the file.
                    MainActivity.this.fileout = MainActivity.this.openFileOutput("alarm.txt", MODE_APPEND);
                    MainActivity.this.outputWriter = new OutputStreamWriter(MainActivity.this.fileout);


                    // Only when both interval fields are non-"0" is a new date computed; other
                    // repeating alarms keep their date fields and only get a new confirmation
                    // time.
                    if (!intervallgroesse.equals("0") && !intervallzahl.equals("0")) {
                        //Wenn es ein Intervallalarm ist

                        Calendar deutschland2 = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                        Date berechnung;


                        if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")){
                            tag=(ft3.format(jetzt));
                            monat=(ft2.format(jetzt));
                            jahr=(ft1.format(jetzt));

                        }

                        // Calendar months start at 0, so a stored "04" becomes 3.
                        int monat2= Integer.valueOf(monat);
                        int monat3=monat2-1;

                        // The calendar starts from the current moment, so seconds and milliseconds
                        // come from now while the other fields are set to the stored date and
                        // time.
                        deutschland2.set(GregorianCalendar.HOUR_OF_DAY, Integer.valueOf(stunde));
                        deutschland2.set(GregorianCalendar.MINUTE, Integer.valueOf(minute));
                        deutschland2.set(GregorianCalendar.DAY_OF_MONTH,Integer.valueOf(tag));
                        deutschland2.set(GregorianCalendar.MONTH,Integer.valueOf(monat3));
                        deutschland2.set(GregorianCalendar.YEAR,Integer.valueOf(jahr));
                        berechnung=deutschland2.getTime();


                        // The do-while adds at least one interval and repeats until the date is
                        // not before now. Example: stored day 1 at 08:00, interval 3 days, now day
                        // 8 at 09:00 gives day 4, day 7 and then day 10 at 08:00.
                        if (intervallgroesse.equals("Tage")) {

                            do {
                                deutschland2.add(GregorianCalendar.DATE, Integer.valueOf(intervallzahl));
                                berechnung = deutschland2.getTime();
                            } while (berechnung.compareTo(jetzt) <0);

                        }
                        // Month steps rely on Calendar clamping: day 31 plus one month lands on
                        // the last day of a shorter month, and later steps continue from that
                        // clamped day.
                        if (intervallgroesse.equals("Monate")) {

                            do {
                                deutschland2.add(GregorianCalendar.MONTH, Integer.valueOf(intervallzahl));
                                berechnung = deutschland2.getTime();
                            } while (berechnung.compareTo(jetzt) <0);

                        }
                        // Weeks are converted to days, so an interval of 2 weeks adds 14 days per
                        // step.
                        if (intervallgroesse.equals("Wochen")) {
                            int add = Integer.valueOf(intervallzahl) * 7;



                            do {
                                deutschland2.add(GregorianCalendar.DATE, add);
                                berechnung = deutschland2.getTime();
                                Log.i("addiere",berechnung.toString()+"-"+add);
                            } while (berechnung.compareTo(jetzt) <0);

                        }

                        // The computed date replaces the day, month and year fields; an unknown
                        // unit leaves the stored or today's date unchanged.
                        tag=(ft3.format(berechnung));
                        monat=(ft2.format(berechnung));
                        jahr=(ft1.format(berechnung));





                    }


                    // The rebuilt line stores now as the confirmation time, which is not before
                    // the alarm time, so the next pass in onResume no longer lists it as due.
                    MainActivity.this.outputWriter.write(grund + "+++" + tag + "+++" + monat + "+++" + jahr + "+++" + stunde + "+++" + minute + "+++" + sdf.format(jetzt) + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");



                    MainActivity.this.outputWriter.close();
                    MainActivity.this.fileout.close();
                }
                // The profile text is cut before "Uhrzeit", dropping the space before it as well,
                // to get the base name shared by all time slots of one medication.
                String grund2 = grund;
                int stelle =0;
                stelle=grund2.indexOf("Uhrzeit");
                if (stelle>0) {
                    grund2 = grund2.substring(0, stelle - 1);
                }

                // Slashes and backslashes are removed from the name so it stays a single file name
                // in the app's files directory.
                File restmengedatei = new File(getFilesDir(), grund2.replaceAll("/", "").replaceAll("\\\\", "") + "-restmenge.txt");
                if (restmengedatei.exists()) {
                    String dosis = "";
                    String boxinhalt = "";
                    String bemerkung = "Bemerkungen:";




                    FileInputStream fis = new FileInputStream(restmengedatei);
                    DataInputStream di = new DataInputStream(fis);
                    BufferedReader br = new BufferedReader(new InputStreamReader(di));
                    String zeile = "";
                    while ((zeile = br.readLine()) != null) {


                        // The substrings skip the labels "Boxinhalt:" (10 characters) and "Dosis:"
                        // (6 characters), leaving the number text.
                        if (zeile.contains("Boxinhalt:")) {
                            boxinhalt = zeile.substring(10, zeile.length());
                        }
                        if (zeile.contains("Dosis:")) {
                            dosis = zeile.substring(6, zeile.length());
                        }
                        // The whole remarks line, label included, is kept; its default
                        // "Bemerkungen:" ensures the rewritten file always has that line.
                        if (zeile.contains("Bemerkungen:")) {
                            bemerkung = zeile;
                        }


                    }

                    di.close();
                    try {


                        // An empty or non-numeric stock or dose throws NumberFormatException here,
                        // and the catch leaves the file unchanged.
                        double box = Double.parseDouble(boxinhalt);
                        double dos = Double.parseDouble(dosis);

                        // Example: stock 10 with dose 1.5 leaves 8.5; stock 1 with dose 2 would
                        // give -1 and is clamped to 0.
                        double neu = box - dos;
                        if (neu<0){
                            neu=0;
                        }
                        // The file is rewritten with the Boxinhalt, Dosis and Bemerkungen lines.
                        restmengedatei.delete();
                        restmengedatei.createNewFile();

                        fileout = openFileOutput(restmengedatei.getName(), Context.MODE_PRIVATE);
                        outputWriter = new OutputStreamWriter(fileout);
                        // String.valueOf(double) always writes a decimal part, so a dose stored as
                        // "1" is rewritten as "1.0".
                        String boxzeile = "Boxinhalt:"+String.valueOf(neu);
                        outputWriter.write(boxzeile+"\r\n");
                        String dosiszeile = "Dosis:"+String.valueOf(dos);
                        outputWriter.write(dosiszeile+"\r\n"+bemerkung);
                        outputWriter.close();
                        fileout.close();


                    } catch (Exception e) {
                    }

                }



                // Starts MainActivity again so the lists are built from the rewritten file.
                Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            // alarmrhythmus.txt is removed on every confirmation, even when alarm.txt was empty.
            File alarmrhy =new File(getFilesDir(),"alarmrhythmus.txt");
            if(alarmrhy.exists()){
                alarmrhy.delete();
            }

            // The file is read again after the rewrite so the background work receives exactly the
            // lines now stored, under the key "counter1".
            ArrayList counterer=new ArrayList();
            FileInputStream fInput2 = openFileInput("alarm.txt");
            InputStreamReader streamReader2 = new InputStreamReader(fInput2);
            BufferedReader buffreader2 = new BufferedReader(streamReader2);
            String line2 = "";
            while ((line2 = buffreader2.readLine()) != null) {
                counterer.add(line2);
            }
            buffreader2.close();
            fInput2.close();

            Log.d("Service","gehtl main 1 sendet holli"+counterer.size());

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

                Intent intent = new Intent(this, StarterService.class);
                intent.putStringArrayListExtra("counter1", counterer);
                startService(intent);
            } else {
                Bundle mExtras = new Bundle();
                mExtras.putStringArrayList("counter1", counterer);

                ComponentName componentName = new ComponentName(this, MyJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                builder.setMinimumLatency(100);
                builder.setOverrideDeadline(300);
                // Transient extras are not persisted with the job; they reach MyJobService only
                // for this scheduling, which replaces any job 111.
                builder.setTransientExtras(mExtras);
                this.getSystemService(JobScheduler.class).schedule(builder.build());
            }


            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels the notification posted under id 3331.
            mNotificationManager.cancel(3331);

            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            Ringtone r = RingtoneManager.getRingtone(getBaseContext(), notification);
            r.stop();



        } catch (Exception e) {
            // Every failure in the confirmation is only logged; steps already done, such as the
            // rewrite of alarm.txt, stay in effect.
            Log.i("bestätige",e.toString());
        }





    }





    /**
     * Registers the receiver, ensures background work and rebuilds both lists from list on the UI
     * thread; list is not reread here, so changes to alarm.txt appear only after onCreate runs
     * again.
     */
    protected void onResume() {
        super.onResume();
        faelligeangezeigt =false;
        registerReceiver(broadcastReceiver, new IntentFilter("hollimedikamente"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
            PersistableBundle extras = new PersistableBundle();
            // The value 133 under key "lat" travels with the job as persisted extras.
            extras.putInt("lat",133);
                    if (scheduler.getPendingJob(111) == null) {

                        ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                        builder.setMinimumLatency(100);
                        builder.setOverrideDeadline(300);
                        builder.setExtras(extras);
                        MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                    }


        } else {
            // Below API 26 the service is started on every resume.
            Intent intent = new Intent(MainActivity.this, StarterService.class);
            intent.putExtra("medi", "medi");
            startService(intent);
        }



        // onResume already runs on the UI thread, so runOnUiThread executes the Runnable
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView1.setVisibility(View.INVISIBLE);
                hinweis1.setVisibility(View.INVISIBLE);
                textView16.setVisibility(View.INVISIBLE);
                lv.setVisibility(View.INVISIBLE);
                lv1.setVisibility(View.INVISIBLE);



                if (list.size() > 0) {
                 // Both result lists are recreated on every pass, so entries from an earlier
                 // resume never carry over.
                 zukuenftigealarme =new ArrayList();
                  faelligealarme =new ArrayList();
                    int erfolg =0;
                    boolean warnunggezeigt =false;

                    Calendar deutschland = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                    Date jetzt = deutschland.getTime();
                    Date erledigtam = null;
                    int anzahl=0;

                    try {
                        zukuenftigealarme.clear();
                        faelligealarme.clear();
                        lv.setAdapter(null);
                        lv1.setAdapter(null);
                        hinweis1.setVisibility(View.INVISIBLE);
                        hinweis2.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < list.size(); i++) {

                            // anzahl counts doses per application day for the current line's
                            // medication and restarts at 0 for each line.
                            anzahl=0;
                            String[] timeArray = list.get(i).toString().split(Pattern.quote("+++"));
                            grund = timeArray[0].toString();

                            String[] grundteile = grund.split(Pattern.quote(" Uhrzeit"));

                            // Anzahl der Einnahmezeitpunkte desselben Medikaments zählen
                            for(int bb=0;bb<list3.size();bb++) {
                                String felder[] = list3.get(bb).toString().split(Pattern.quote("+++"));
                                String grundteile2[] = felder[0].split(Pattern.quote(" Uhrzeit"));


                                // Lines whose text before " Uhrzeit" is equal count together;
                                // three lines named "X Uhrzeit 1", "X Uhrzeit 2" and "X Uhrzeit 3"
                                // give anzahl 3. The current line matches itself, so anzahl is at
                                // least 1.
                                if (grundteile[0].equals(grundteile2[0])) {
                                    anzahl++;
                                }

                            }

                            tag = timeArray[1].toString();
                            monat =timeArray[2].toString();
                            jahr = timeArray[3].toString();
                            stunde = timeArray[4].toString();
                            minute = timeArray[5].toString();
                            erledigt = timeArray[6].toString();
                            intervallzahl = timeArray[7].toString();
                            intervallgroesse = timeArray[8].toString();



                            // A confirmation time that does not match sdf throws ParseException,
                            // which aborts the whole pass into the catch and leaves both lists
                            // hidden.
                            erledigtam = sdf.parse(erledigt);

                            Date termin;

                            // A placeholder date means the alarm falls on today at the stored hour
                            // and minute.
                            if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")){
                                String tag2=(ft3.format(jetzt));
                                String monat2=(ft2.format(jetzt));
                                String jahr2=(ft1.format(jetzt));

                                termin = sdf.parse(tag2+"."+monat2+"."+jahr2+" - "+stunde+":"+minute);

                            } else{

                                termin = sdf.parse(tag+"."+monat+"."+jahr+" - "+stunde+":"+minute);

                            }

                            // Due means the alarm time has come and the last confirmation lies
                            // before it. Example: daily at 08:00, confirmed yesterday at 08:05,
                            // now 09:00 gives today 08:00, which is due.
                            if (termin.compareTo(jetzt) <= 0) {
                                if (erledigtam.compareTo(termin) < 0) {
                                    String termintext = sdf.format(termin);
                                    faelligealarme.add(0, termintext + " Uhr: " + grund);
                                }
                            }
                            Log.i("eingelesen",grund+termin.toString()+"---"+erledigtam.toString()+tag+monat+jahr);

                            // A daily alarm already confirmed today is moved to tomorrow at the
                            // same time, so it shows as upcoming; a past dated alarm that was
                            // confirmed stays in the past and appears in neither list.
                            if (termin.compareTo(jetzt) < 0) {
                                if (erledigtam.compareTo(termin) >= 0) {
                                    if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")) {

                                        // The calendar starts at now, so seconds come from now and
                                        // only hour, minute and day are changed.
                                        Calendar deutschland2 = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                                        deutschland2.set(GregorianCalendar.HOUR_OF_DAY, Integer.valueOf(stunde));
                                        deutschland2.set(GregorianCalendar.MINUTE, Integer.valueOf(minute));
                                        deutschland2.add(GregorianCalendar.DATE, 1);

                                        termin = deutschland2.getTime();

                                        Log.i("terminverschiebung", grund + termin.toString());


                                    }
                                }


                            }


                            // Only alarms after now enter the upcoming list; a time exactly equal
                            // to now appears only in the due list.
                            if (termin.compareTo(jetzt) >0) {


                                String grund2 = grund;
                                int stelle =0;
                                stelle=grund2.indexOf("Uhrzeit");
                                if (stelle>0){
                                    grund2=grund2.substring(0,stelle-1);
                                }

                                File restmengedatei = new File(MainActivity.this.getFilesDir(), grund2.replaceAll("/","").replaceAll("\\\\","") + "-restmenge.txt");

                                // -1 marks missing stock data; it stays -1 when the file is absent
                                // or its numbers cannot be parsed.
                                Double x =-1.0;
                                Double preciso =-1.0;
                                double diff = -1.0;


                                if (restmengedatei.exists()) {
                                    String dosis = "-";
                                    String boxinhalt = "-";



                                    FileInputStream fis = new FileInputStream(restmengedatei);
                                    DataInputStream di = new DataInputStream(fis);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(di));
                                    String zeile = "";
                                    while ((zeile = br.readLine()) != null) {


                                        // A missing label leaves "-", which fails parsing and
                                        // keeps the -1 markers.
                                        if (zeile.contains("Boxinhalt:")) {
                                            boxinhalt = zeile.substring(10, zeile.length());

                                        }
                                        if (zeile.contains("Dosis:")) {
                                            dosis = zeile.substring(6, zeile.length());

                                        }
                                            Log.i("reeeeest","rest"+boxinhalt);


                                    }

                                    di.close();
                                    try {


                                        double box = Double.parseDouble(boxinhalt);
                                        double dos = Double.parseDouble(dosis);


                                        // Days of supply are stock divided by the daily amount.
                                        // Example: stock 20, dose 2, anzahl 2 gives 5.0 days. A
                                        // dose of 0 gives Infinity, which falls into the branch
                                        // for more than 3 days.
                                        x = box / (dos * anzahl);
                                        preciso = x;

                                        diff = box - dos;

                                    } catch (Exception e) {
                                        Log.i("resttagee11e","reste"+x);
                                        x=-1.0;
                                        preciso=-1.0;
                                        diff=-1.0;


                                    }
                                }

                                Log.i("differenz","diff"+diff);

                                // Einfügeposition in der zeitlich sortierten Liste bestimmen (-3: ganz vorne)
                                int position=-1;
                                // position ends as the last index whose time is not after termin,
                                // and the new entry goes right after it; -3 is set only when the
                                // first entry is later. Example: entries 08:00, 12:00, 20:00 with
                                // termin 14:00 give position 1 and insertion at index 2; termin
                                // 06:00 gives -3 and index 0; an empty list leaves -1 and appends.
                                if (zukuenftigealarme.size()>0){
                                    for (int x1 = 0; x1<zukuenftigealarme.size();x1++){
                                        String eintrag = zukuenftigealarme.get(x1).toString();
                                        String[] teile = eintrag.split(Pattern.quote(" Uhr: "));
                                        // Entries contain " Uhr:\n", so the split on " Uhr: "
                                        // finds no match and teile[0] is the whole entry;
                                        // DateFormat.parse(String) reads only the leading date and
                                        // ignores the rest.
                                        Date termin2 = sdf.parse(teile[0]);
                                        if (termin.compareTo(termin2) >= 0) {
                                            if(termin.compareTo(jetzt)>0) {
                                                position = x1;
                                            }
                                        }
                                        if (termin.compareTo(termin2) < 0) {
                                            if(termin.compareTo(jetzt)>0) {
                                                if (x1 == 0) {
                                                    position = -3;
                                                }                                            }
                                        }
                                    }
                                }


                                // The three position cases build the same three entry variants and
                                // differ only in where the entry is inserted.
                                if (position>-1){
                                    String termintext = sdf.format(termin);


                                    // Without stock data the entry has no supply note.
                                    if (preciso==-1.0){
                                        zukuenftigealarme.add(position+1,termintext+" Uhr:\n"+grund);

                                    }

                                    // More than 3 days shows the remaining days with two decimals.
                                    if (preciso>3) {
                                        zukuenftigealarme.add(position+1,termintext+" Uhr:\n"+grund + "\n(Medikament reicht noch für " + precision.format(x) + " Anwendungstag(e))");
                                    }

                                    // 0 to 3 days shows a warning. The toast appears only once per
                                    // pass, through warnunggezeigt.
                                    if (preciso<=3 && preciso>=0){
                                        if(warnunggezeigt ==false){
                                        Context context = getApplicationContext();
                                        View layout = getLayoutInflater().inflate(R.layout.toast_hintergrund,
                                                (ViewGroup) findViewById(R.id.toast_layout_root));

                                        TextView text = (TextView) layout.findViewById(R.id.text);
                                        text.setText("Mindestens ein Medikament reicht nur noch 3 Anwendungstage oder weniger (s. rote Markierungen in der Medikamenteliste)!");

                                        Toast toast = new Toast(context);
                                        toast.setGravity(Gravity.BOTTOM, 0, 30);
                                        toast.setDuration(Toast.LENGTH_LONG);
                                        toast.setView(layout);
                                        toast.show();



                                            warnunggezeigt=true;}


                                            zukuenftigealarme.add(position+1,termintext+" Uhr:\n"+grund+"\n(Medikamentenvorrat reicht nur noch für drei komplette Anwendungstage oder weniger!)");
                                    }
                                }
                                // -1 after the search means the list was empty, so the entry is
                                // appended.
                                if (position==-1){
                                    String termintext = sdf.format(termin);


                                    if (preciso==-1.0){
                                        zukuenftigealarme.add(termintext+" Uhr:\n"+grund);

                                    }

                                    if (preciso>3) {
                                        zukuenftigealarme.add(termintext+" Uhr:\n"+grund + "\n(Medikament reicht noch für " + precision.format(x) + " Anwendungstag(e))");
                                    }

                                    if (preciso<=3 && preciso>=0){
                                        if(warnunggezeigt ==false){
                                            Context context = getApplicationContext();
                                            View layout = getLayoutInflater().inflate(R.layout.toast_hintergrund,
                                                    (ViewGroup) findViewById(R.id.toast_layout_root));

                                            TextView text = (TextView) layout.findViewById(R.id.text);
                                            text.setText("Mindestens ein Medikament reicht nur noch 3 Anwendungstage oder weniger (s. rote Markierungen in der Medikamenteliste)!");

                                            Toast toast = new Toast(context);
                                            toast.setGravity(Gravity.BOTTOM, 0, 30);
                                            toast.setDuration(Toast.LENGTH_LONG);
                                            toast.setView(layout);
                                            toast.show();



                                            warnunggezeigt=true;}


                                        zukuenftigealarme.add(termintext+" Uhr:\n"+grund+"\n(Medikamentenvorrat reicht nur noch für drei komplette Anwendungstage oder weniger!)");
                                    }
                                }

                                // -3 means termin is earlier than every existing entry, so it goes
                                // to the front.
                                if (position==-3){
                                    String termintext = sdf.format(termin);


                                    if (preciso==-1.0){
                                        zukuenftigealarme.add(0,termintext+" Uhr:\n"+grund);

                                    }

                                    if (preciso>3) {
                                        zukuenftigealarme.add(0,termintext+" Uhr:\n"+grund + "\n(Medikament reicht noch für " + precision.format(x) + " Anwendungstag(e))");
                                    }

                                    if (preciso<=3 && preciso>=0){
                                        if(warnunggezeigt ==false){
                                            Context context = getApplicationContext();
                                            View layout = getLayoutInflater().inflate(R.layout.toast_hintergrund,
                                                    (ViewGroup) findViewById(R.id.toast_layout_root));

                                            TextView text = (TextView) layout.findViewById(R.id.text);
                                            text.setText("Mindestens ein Medikament reicht nur noch 3 Anwendungstage oder weniger (s. rote Markierungen in der Medikamenteliste)!");

                                            Toast toast = new Toast(context);
                                            toast.setGravity(Gravity.BOTTOM, 0, 30);
                                            toast.setDuration(Toast.LENGTH_LONG);
                                            toast.setView(layout);
                                            toast.show();



                                            warnunggezeigt=true;}

                                        zukuenftigealarme.add(0,termintext+" Uhr:\n"+grund+"\n(Medikamentenvorrat reicht nur noch für drei komplette Anwendungstage oder weniger!)");
                                    }
                                }











                                Log.i("eintraaaag","diff"+diff+"resttage"+x);
                            }



                        }



                        // At least one upcoming entry: the widget shows the earliest one in green,
                        // erfolg is set and the upcoming list becomes visible.
                        if (zukuenftigealarme.size() > 0) {

                            try {
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                                RemoteViews remoteViews;
                                ComponentName watchWidget;
                                remoteViews = new RemoteViews(getPackageName(), R.layout.medikamentewidget);
                                watchWidget = new ComponentName(getApplicationContext(), Medikamentewidget.class);

                                int[] data = appWidgetManager.getAppWidgetIds(watchWidget);
                                Intent titleIntent = new Intent(MainActivity.this, Medikamentewidget.class);
                                titleIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                titleIntent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
                                PendingIntent pendingIntent;
                                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent);


                                remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
                                remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
                                remoteViews.setOnClickPendingIntent(R.id.imageView234, pendingIntent);

                                remoteViews.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
                                remoteViews.setTextViewText(R.id.appwidget_text2, zukuenftigealarme.get(0).toString());
                                remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));

                                appWidgetManager.updateAppWidget(data, remoteViews);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: " + e, Toast.LENGTH_LONG).show();}
                            erfolg =1;
                            hinweis1.setVisibility(View.VISIBLE);
                            fAdapter = new CarListAdapter(getBaseContext(), zukuenftigealarme);
                            lv.setAdapter(fAdapter);
                            lv.setVisibility(View.VISIBLE);
                            textView43.setVisibility(View.VISIBLE);


                            // The tapped row's text is stored in uebergabe and offers info, edit,
                            // delete and cancel.
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        final int position, long id) {

                                    TextView tv = (TextView) view.findViewById(R.id.textView1);
                                    uebergabe = tv.getText().toString();
                                    String uebergabe3 = uebergabe;
                                    String info2 = "";
                                    int stelle =0;

                                    // Cutting before "Uhrzeit" and then after "Uhr:" plus the
                                    // following newline (4+1 characters) leaves the base name; for
                                    // "<date> Uhr:\nX Uhrzeit 1" the result is "X".
                                    stelle=uebergabe3.indexOf("Uhrzeit");
                                    if (stelle>0){
                                        uebergabe3=uebergabe3.substring(0,stelle-1);
                                    }

                                    stelle=uebergabe3.indexOf("Uhr:");
                                    if (stelle>0){


                                        uebergabe3=uebergabe3.substring(stelle+5,uebergabe3.length());
                                    }

                                    info2 = uebergabe3;



                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            MainActivity.this);
                                    builder.setTitle("Ausgewähltes Profil: "+info2);
                                    // Index 3 "abbrechen" has no case in the switch, so choosing
                                    // it only closes the dialog.
                                    CharSequence menu[] = new CharSequence[]{"Info anzeigen","bearbeiten", "löschen","abbrechen"};

                                    builder.setItems( menu,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            zeigeinfo();

                                                            break;


                                                        case 1:

                                                            String uebergabe2 = uebergabe;

                                                            String profilname="";
                                                            int stelle =0;

                                                            stelle=uebergabe2.indexOf("Uhrzeit");
                                                            if (stelle>0){
                                                                uebergabe2=uebergabe2.substring(0,stelle-1);
                                                            }

                                                            stelle=uebergabe2.indexOf("Uhr:");
                                                            if (stelle>0){


                                                                uebergabe2=uebergabe2.substring(stelle+5,uebergabe2.length());
                                                            }

                                                            profilname= uebergabe2;


                                                            // The base name goes to MainActivity3 as "From1" and
                                                            // this activity finishes.
                                                            Intent intent4 = new Intent(MainActivity.this, MainActivity3.class);
                                                            intent4.putExtra("From1", profilname);

                                                            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                                                            startActivity(intent4);
                                                            finish();
                                                            break;


                                                        case 2:

                                                            // Unlike the other cuts, the text is not cut at
                                                            // "Uhrzeit", so the delete name is the full field 0
                                                            // of one time slot and removes only lines with
                                                            // exactly that text.
                                                            String uebergabe3 = uebergabe;

                                                            String info2 = "";
                                                            stelle =0;

                                                            stelle=uebergabe3.indexOf("Uhr:");
                                                            if (stelle>0){


                                                                uebergabe3=uebergabe3.substring(stelle+5,uebergabe3.length());
                                                            }

                                                            info2 = uebergabe3;

                                                            if(info2.contains("(")){

                                                                // The supply note starts on a new line, so cutting
                                                                // one character before "(" also drops the newline.
                                                                info2=info2.substring(0,info2.indexOf("(")-1);
                                                            }


                                                            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                                                            alert.setTitle("Achtung:");
                                                            alert.setMessage("Diesen Alarm: \""+info2 +"\" wirklich löschen?");
                                                            final String loeschgrund =info2;
                                                            alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                                    try {

                                                                        // This local list shadows the field and holds the
                                                                        // current file contents.
                                                                        ArrayList list = new ArrayList();
                                                                        FileInputStream fInput = openFileInput("alarm.txt");
                                                                        InputStreamReader streamReader = new InputStreamReader(fInput);
                                                                        BufferedReader buffreader = new BufferedReader(streamReader);
                                                                        String line = "";
                                                                        while ((line = buffreader.readLine()) != null) {

                                                                            list.add(line);
                                                                        }
                                                                        buffreader.close();
                                                                        fInput.close();


                                                                        // Background work is stopped before alarm.txt is
                                                                        // deleted and rewritten.
                                                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

                                                                            stopService(new Intent(MainActivity.this, StarterService.class));
                                                                        } else {
                                                                            JobScheduler jobScheduler = (JobScheduler) MainActivity.this.getSystemService(JOB_SCHEDULER_SERVICE);
                                                                            jobScheduler.cancelAll();

                                                                        }


                                                                        final File file = new File(getFilesDir(), "alarm.txt");
                                                                        if (file.exists()) {
                                                                            file.delete();
                                                                        }
                                                                        file.createNewFile();
                                                                        fileout = openFileOutput("alarm.txt", Context.MODE_PRIVATE);
                                                                        outputWriter = new OutputStreamWriter(fileout);


                                                                        // Iterating backwards lets list.remove(x1) run
                                                                        // without shifting indexes still to be visited; the
                                                                        // kept lines are written in reverse order, so the
                                                                        // file order flips with each deletion.
                                                                        for (int x1 = list.size() - 1; x1 >= 0; x1--) {
                                                                            String zeile = list.get(x1).toString();
                                                                            String[] felder = zeile.split(Pattern.quote("+++"));


                                                                            if (!felder[0].equals(loeschgrund)) {

                                                                                outputWriter.write(list.get(x1) + "\r\n");
                                                                            } else {
                                                                                list.remove(x1);

                                                                            }


                                                                        }


                                                                        outputWriter.close();
                                                                        fileout.close();


                                                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                                                            Intent intent = new Intent(MainActivity.this, StarterService.class);
                                                                            // After the removals, list holds the remaining lines
                                                                            // in their original order and is sent under the key
                                                                            // "counter3".
                                                                            intent.putStringArrayListExtra("counter3", list);
                                                                            startService(intent);
                                                                        } else {
                                                                            Bundle mExtras = new Bundle();
                                                                            mExtras.putStringArrayList("counter3", list);

                                                                                ComponentName componentName = new ComponentName(MainActivity.this, MyJobService.class);
                                                                                JobInfo.Builder builder = new JobInfo.Builder(111, componentName);
                                                                                builder.setMinimumLatency(100);
                                                                                builder.setOverrideDeadline(300);
                                                                                builder.setTransientExtras(mExtras);
                                                                                MainActivity.this.getSystemService(JobScheduler.class).schedule(builder.build());
                                                                        }


                                                                        Toast.makeText(getBaseContext(), "Alarm wurde erfolgreich gelöscht, bitte warten...", Toast.LENGTH_SHORT).show();


                                                                                // hier noch restmenge löschen falls noch existiert
                                                                                String grundx = loeschgrund;

                                                                                int stelle =0;


                                                                                stelle=grundx.indexOf("Uhrzeit");
                                                                                if (stelle>0){
                                                                                    grundx=grundx.substring(0,stelle-1);
                                                                                }


                                                                                // The stock file and photo are deleted only when no
                                                                                // remaining line contains the base name, so other
                                                                                // time slots of the same medication keep them; any
                                                                                // line that merely contains the name as a substring
                                                                                // also keeps them.
                                                                                boolean loeschen =true;
                                                                                for(int i=0;i<list.size();i++){
                                                                                    if(list.get(i).toString().contains(grundx)){
                                                                                        loeschen =false;
                                                                                    }

                                                                                }
                                                                                if (loeschen ==true) {

                                                                                    File restmengedatei = new File(MainActivity.this.getFilesDir(), grundx.replaceAll("/","").replaceAll("\\\\","") + "-restmenge.txt");
                                                                                    if(restmengedatei.exists()) {
                                                                                        Toast.makeText(getBaseContext(), "rest" + restmengedatei.getName().toString(), Toast.LENGTH_LONG).show();

                                                                                        restmengedatei.delete();
                                                                                    }

                                                                                    // The photo file name is the base name up to and
                                                                                    // including its last "jpg"; "bild.jpg" maps to
                                                                                    // bild.jpg in the files directory.
                                                                                    if (grundx.contains(".jpg")) {
                                                                                        try {
                                                                                            int jpgposition = grundx.lastIndexOf("jpg");
                                                                                            String fotoname = grundx.substring(0, jpgposition + 3);
                                                                                            final File fotodatei = new File(MainActivity.this.getFilesDir().getAbsolutePath() + "/" + fotoname);
                                                                                            if (fotodatei.exists()) {
                                                                                                fotodatei.delete();
                                                                                                Toast.makeText(getBaseContext(), "wegfile" + fotodatei.getName().toString(), Toast.LENGTH_LONG).show();

                                                                                            }
                                                                                        } catch (Exception f) {
                                                                                        }
                                                                                    }

                                                                                }


                                                                            // Both answers restart MainActivity so the lists are
                                                                            // rebuilt from the file.
                                                                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                                            startActivity(intent);
                                                                            finish();

                                                                    } catch (Exception e) {
                                                                        Log.i("raus",e.toString());

                                                                        Toast.makeText(getApplicationContext(), "Bitte warten..."+e, Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            });

                                                            alert.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();

                                                                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                                    startActivity(intent);
                                                                    finish();
                                                                    // Canceled.
                                                                }
                                                            });
                                                            alert.show();
                                                            break;

                                                    }
                                                }
                                            });
                                    builder.create().show();
                                }
                            });

                        }


                        // Without any upcoming entry, the empty-state text replaces the upcoming
                        // list.
                        if (erfolg != 1) {

                            textView1.setVisibility(View.VISIBLE);
                            textView1.setText("Es liegen keine zukünftigen Alarme vor.");
                            lv.setVisibility(View.INVISIBLE);
                            textView43.setVisibility(View.INVISIBLE);


                        }
                        // Due entries take over the screen: the upcoming list is hidden and the
                        // widget shows the first due entry in red under a "take now" title.
                        if (faelligealarme.size() > 0) {
                            faelligeangezeigt =true;

                            hinweis2.setVisibility(View.VISIBLE);
                            textView16.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.INVISIBLE);
                            textView43.setVisibility(View.INVISIBLE);
                            hinweis1.setVisibility(View.INVISIBLE);

                            try {
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                                RemoteViews remoteViews;
                                ComponentName watchWidget;
                                remoteViews = new RemoteViews(getPackageName(), R.layout.medikamentewidget);
                                watchWidget = new ComponentName(getApplicationContext(), Medikamentewidget.class);

                                int[] data = appWidgetManager.getAppWidgetIds(watchWidget);
                                Intent titleIntent = new Intent(MainActivity.this, Medikamentewidget.class);
                                titleIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                titleIntent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
                                PendingIntent pendingIntent;
                                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent);


                                remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
                                remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
                                remoteViews.setOnClickPendingIntent(R.id.imageView234, pendingIntent);

                                remoteViews.setTextViewText(R.id.appwidget_text, "Jetzt einzunehmen:");
                                remoteViews.setTextViewText(R.id.appwidget_text2, faelligealarme.get(0).toString());
                                remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#ff0000"));

                                appWidgetManager.updateAppWidget(data, remoteViews);
                            } catch (Exception e) {Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: " + e, Toast.LENGTH_LONG).show();}

                            // empfehlunggeprueft makes this run at most once per activity instance.
                            if(empfehlunggeprueft ==0) {
                                Random random = new Random();
                                // nextInt(33) returns 0 to 32, and the launch check below runs
                                // only for the listed values.
                                int m = random.nextInt(33);


                                if (m == 3 || m == 13 || m == 23 || m == 33) {

                                    Calendar deutschland2 = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                                    int dateint = deutschland2.get(Calendar.DATE);
                                    // stunde.txt holds the day of the month of the last launch.
                                    // Main8Activity opens when the file is missing or holds a
                                    // different day; only then is the file deleted and rewritten.
                                    File file5 = new File(getFilesDir(), "stunde.txt");
                                    boolean erfolg2 = false;
                                    // Only the day of the month is compared, so the same day
                                    // number in another month counts as already done.
                                    if (file5.exists()) {


                                        FileInputStream fis = new FileInputStream(file5);
                                        DataInputStream di = new DataInputStream(fis);
                                        BufferedReader br = new BufferedReader(new InputStreamReader(di));
                                        String zeile = "";
                                        while ((zeile = br.readLine()) != null) {
                                            String tagheute = String.valueOf(dateint);
                                            if (!zeile.equals(tagheute)) {
                                                erfolg2 = true;
                                            }
                                        }
                                        di.close();
                                        if (erfolg2) file5.delete();
                                    } else {
                                        erfolg2 = true;


                                    }
                                    if (erfolg2 == true) {
                                        File stundedatei = new File(getFilesDir(), "stunde.txt");
                                        stundedatei.createNewFile();

                                        // FileWriter overwrites the file with today's day number.
                                        FileWriter writer = new FileWriter(stundedatei);
                                        writer.write(String.valueOf(dateint) + "\r\n");
                                        writer.close();

                                        Intent intent9 = new Intent(MainActivity.this, Main8Activity.class);
                                        startActivity(intent9);
                                    }
                                }
                            }
                            empfehlunggeprueft =1;

                            // The due adapter gets the activity as context, while the upcoming
                            // adapter gets the base context.
                            fAdapter = new CarListAdapter2(MainActivity.this, faelligealarme);
                            lv1.setAdapter(fAdapter);
                            lv1.setVisibility(View.VISIBLE);

                            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        final int position, long id) {

                                    TextView tv = (TextView) view.findViewById(R.id.textView1);
                                    // auswahl keeps "<date> Uhr: <grund>" for bestaetige().
                                    auswahl = tv.getText().toString();
                                    // Only "Ja" calls bestaetige; "Nein" just closes the dialog
                                    // and leaves the entry due.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                                    alert.setTitle("Einen Alarm bestätigen");
                                    alert.setMessage("Diesen Alarm bestätigen: \"" + auswahl + "\"?");
                                    alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            bestaetige();
                                        }
                                    });

                                    alert.setNegativeButton("Nein", null);
                                    alert.show();

                                }
                            });

                        }else{

                            lv1.setVisibility(View.INVISIBLE);

                        }

                    }
                    catch (Exception q){
                        // Any failure in the pass is only logged; views hidden at its start stay
                        // hidden.
                        Log.i("timertask2",q.toString());
                    }

                } else {
                    // With an empty list the pass shows only the "no profile yet" text.
                    textView1.setText("Sie haben noch kein Medikamentenprofil erstellt!");

                    textView1.setVisibility(View.VISIBLE);


                }


            }
        });








    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Unregistering throws when the receiver is not registered; the catch swallows that
            // along with any popup error.
            unregisterReceiver(broadcastReceiver);
            if (popupWindow!= null) {

                popupWindow.dismiss();

                popupWindow = null;
            }
        } catch (Exception e) {

        }


    }


    /**
     * With the info popup open, Back closes it and restarts MainActivity; otherwise it opens the
     * home screen, finishes and ends the whole process with System.exit(0).
     */
    public void onBackPressed(){

        if (popupWindow!= null) {

            popupWindow.dismiss();

            popupWindow = null;
            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));

        }else{
            try {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
                System.exit(0);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Die Anwendung konnte nicht beendet werden!", Toast.LENGTH_LONG).show();}
        }
    }


    /**
     * Shows a full-screen popup for the profile in uebergabe: photo, interval, doses per day, and
     * the dose, stock and remarks read from its stock file.
     */
    public void zeigeinfo(){
        try {
            lv.setVisibility(View.INVISIBLE);
            hinweis1.setVisibility(View.INVISIBLE);
            textView43.setVisibility(View.INVISIBLE);

            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup2, null);
            // The separately inflated main layout is only passed as the parent argument to
            // showAtLocation.
            View popupView2 = layoutInflater.inflate(R.layout.activity_main, null);






            popupWindow = new PopupWindow(popupView,   ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);


            Button buttonclose = (Button) popupView.findViewById(R.id.button1444);
            TextView command = (TextView) popupView.findViewById(R.id.textView34);
            TextView command2 = (TextView) popupView.findViewById(R.id.textView36);
            TextView command3 = (TextView) popupView.findViewById(R.id.textView388);
            ImageView foto = (ImageView) popupView.findViewById(R.id.bildfrage3);


            String uebergabe2 = uebergabe;

            String info2 = "";
            int stelle =0;

            stelle=uebergabe2.indexOf("Uhrzeit");
            if (stelle>0){
                uebergabe2=uebergabe2.substring(0,stelle-1);
            }


            stelle=uebergabe2.indexOf("Uhr:");
            if (stelle>0){


                uebergabe2=uebergabe2.substring(stelle+5,uebergabe2.length());
            }

            info2 = uebergabe2;



            // Profiles whose name contains ".jpg" show the photo 300 pixels high below the title,
            // loaded from the files directory under the profile name.
            if (info2.contains(".jpg")) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(

                        RelativeLayout.LayoutParams.MATCH_PARENT,  300);
                layoutParams.addRule(RelativeLayout.BELOW, command.getId());
                foto.setLayoutParams(layoutParams);
                foto.setVisibility(View.VISIBLE);
                Drawable dd = Drawable.createFromPath(MainActivity.this.getFilesDir().getAbsolutePath() + "/" + info2);
                foto.setImageDrawable(dd);


            }


            command.setText("Informationen zum Medikamentenprofil\n\"".toUpperCase() + info2.toUpperCase() +"\":");
            String intervallzahlx="0";
            String intervallgrossx = "0";
            int anzahl=0;
            // The last matching line supplies the interval fields. anzahl counts every matching
            // line, which gives the doses per day.
            for (int i = 0;i < list.size(); i++){

                String zeile =list.get(i).toString();
                String felder[]=zeile.split(Pattern.quote("+++"));

                String grundname =felder[0];
                grundname = grundname.split(Pattern.quote(" Uhrzeit"))[0];
                // Lines are matched by base name, so every time slot of the medication counts, and
                // the last match supplies the interval fields.
                if(grundname.equals(info2)){
                    intervallzahlx =felder[7];

                    intervallgrossx =felder[8];
                    anzahl++;




                }

            }


            // "0" in either interval field is shown as daily.
            if(intervallzahlx.equals("0")||intervallgrossx.equals("0")){

                command3.setText("täglich");}
            else{
                command3.setText(intervallzahlx + " " + intervallgrossx);

            }
            command2.setText(String.valueOf(anzahl) + " x je Anwendungstag.");



            // Same name cleanup as elsewhere, so this reads the file that bestaetige updates.
            File restmengedatei = new File(MainActivity.this.getFilesDir(), info2.replaceAll("/","").replaceAll("\\\\","") + "-restmenge.txt");

            try {

                if (restmengedatei.exists()) {

                    String dosis = "";
                    String boxinhalt = "";
                    String bemerkung ="";



                    FileInputStream fis = new FileInputStream(restmengedatei);
                    DataInputStream di = new DataInputStream(fis);
                    BufferedReader br = new BufferedReader(new InputStreamReader(di));
                    String zeile = "";
                    try {
                        while ((zeile = br.readLine()) != null) {
                            if (zeile.contains("Boxinhalt:")) {
                                boxinhalt = zeile.substring(10, zeile.length());
                            }
                            if (zeile.contains("Dosis:")) {
                                dosis = zeile.substring(6, zeile.length());
                            }
                            if (zeile.contains("Bemerkungen:")) {
                                // The label "Bemerkungen:" is 12 characters; "~~~" becomes a line
                                // break and "ccc" is removed before display.
                                bemerkung = zeile.substring(12, zeile.length()).replaceAll("~~~","\n").replaceAll("ccc","");
                            }
                        }
                        di.close();

                        TextView command4 = (TextView) popupView.findViewById(R.id.textView38);
                        // Empty values, from a missing label or empty number text, get fixed
                        // placeholder texts instead.
                        if (dosis.equals("")){
                            command4.setText("Es wurde keine Einzeldosis festgelegt.");}
                        else{
                            command4.setText(dosis + " Stück");
                        }


                        TextView command5 = (TextView) popupView.findViewById(R.id.textView40);
                        if (boxinhalt.equals("")){
                            command5.setText("Es wurde keine Restmenge hinterlegt.");}
                        else{
                            command5.setText(boxinhalt + " Stück");
                        }

                        TextView command6 = (TextView) popupView.findViewById(R.id.textView42);
                        if (bemerkung.matches("")){
                            command6.setText("Es wurden keine Bemerkungen hinterlegt.");}
                        else{
                            command6.setText(bemerkung);
                        }

                    } catch (Exception e) {

                    }


                }
            }catch (Exception e){

            }




            // Closing dismisses the popup, clears the field and restarts MainActivity to bring the
            // hidden list back; the catch takes the same restart path.
            buttonclose.setOnClickListener(new Button.OnClickListener(){

                @Override
                public void onClick(View v) {

                    try {
                        if (popupWindow != null) {

                            popupWindow.dismiss();

                        }



                        popupWindow = null;
                        Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);



                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);

                    }




                }});

            // The popup is centered and fills the screen, as set by its MATCH_PARENT size.
            popupWindow.showAtLocation(popupView2, Gravity.CENTER, 0, 0);

        }catch (Exception h){

        }


    }









}
