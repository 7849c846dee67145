/*
 * Runs a scheduled background check of medication intake times. Each run can first store new entry
 * lines and a repeat interval passed in through the job's transient extras. A worker thread then
 * reads the stored entries and finds the first one that is due and not yet done. It alerts with a
 * notification, or with sound and vibration, depending on marker files, and updates the home
 * screen widget with either the due name or the next upcoming intake. Files in the app's files
 * directory carry state between runs: alarmkopie.txt holds the entries, intervallzeit_kopie.txt
 * the repeat interval in minutes, alarmrhythmus.txt marks that a due entry was found since data
 * last arrived, and lebenoch.txt is rewritten by each scan that gets past its entry loop. The t1
 * field keeps a second scan from starting while one is registered, and each run ends by scheduling
 * job 111 again, so the service keeps itself going without a periodic job.
 */
package fenlalia.medikamente.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

/**
 * As a JobService, onStartJob and onStopJob are called on the app's main thread. The file reading,
 * alerting and widget work is therefore moved to the thread in t1, which closes the job with
 * jobFinished.
 */
public class MyJobService extends JobService {


    /**
     * Worker thread for the current scan. onStartJob starts a new one only while this is null. The
     * thread clears it when it ends. onStartJob also clears it when new data arrive or when
     * lebenoch.txt has not been rewritten for over 63 minutes, so a scan that never finishes can't
     * block later runs.
     */
    Thread t1;
    /**
     * Name of the due entry found by the current scan, read when the widget text is chosen. It is
     * set to the empty literal at the start of each scan.
     */
    String faelliger;
    /**
     * Notification last built by the vibration alert branch; the sound-and-vibrate branch builds
     * its own local one.
     */
    Notification noti;
    NotificationManager mNotificationManager;
    int numMessages;
    int neuheit;
    /**
     * Channel ID shared by both alert branches. Android keeps a channel's sound and vibration
     * settings from when this ID was first created, so later createNotificationChannel calls with
     * the same ID do not change them.
     */
    public static final String ANDROID_CHANNEL_ID = "com.chikeandroid.tutsplustalerts.ANDROID";
    /**
     * Used as the request code of the MainActivity PendingIntent and as the notify ID. With
     * FLAG_UPDATE_CURRENT the same PendingIntent is reused for every alert.
     */
    int notificationID = 3331;
    int notificationID2 = 333;
    /**
     * Pattern for the done field of each entry, for alarm times rebuilt from entry fields, and for
     * the next time shown on the widget. No zone is set, so it parses and formats in the device's
     * default zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
    /**
     * ft1, ft2 and ft3 give the current year, month and day, used to put a daily entry on today's
     * date.
     */
    SimpleDateFormat ft1 = new SimpleDateFormat("yyyy");
    SimpleDateFormat ft2 = new SimpleDateFormat("MM");
    SimpleDateFormat ft3 = new SimpleDateFormat("dd");
    /**
     * Marker file immeralarm.txt; its presence selects the sound-and-vibrate alert.
     */
    File immeralarm;
    /**
     * Fields of the entry being parsed, in the order they appear in a line split on "+++": name,
     * day, month, year, hour, minute and the time it was last marked done.
     */
    String grund;
    String tag;
    String monat;
    String jahr;
    String stunde;
    String minute;
    String erledigt;
    ScheduledFuture<?> scheduleresult;
    /**
     * Entry lines delivered in the transient extras under counter1, counter3 or counter33. When
     * non-null, the worker writes them to alarmkopie.txt before scanning.
     */
    ArrayList holli;
    /**
     * Whether this run may show or sound an alert. It is false for the follow-up job carrying
     * lat=133 and for runs that deliver a counter1 list. Due entries are still found, the
     * broadcast is still sent and the widget is still updated.
     */
    boolean alarmieren;
    OutputStreamWriter outputWriter;
    FileOutputStream fileout;
    String uhrzeit;
    /**
     * Repeat interval in minutes taken from counter2; a positive value is stored in
     * intervallzeit_kopie.txt.
     */
    int hollii;
    /**
     * Set by a counter33 delivery so that onStartJob shows a confirmation toast right after
     * starting the worker, then reset.
     */
    boolean synchronisiert = false;
    boolean geschenkealarmm;
    /**
     * Action of the broadcast sent for the first due entry of a scan, with the extra
     * Medikamentealarm.
     */
    public static final String BROADCAST_ACTION = "hollimedikamente";


    /**
     * Reads the job's extras, stores any delivered data, starts the scan thread if none is
     * registered, and schedules the next run. Returning true tells JobScheduler that work
     * continues in t1, which calls jobFinished(params, false) when done.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        alarmieren = true;
        try {
            // getExtras() returns an empty bundle when no extras were set, so a missing "lat"
            // reads as 0 and alarmieren stays true.
            int lat = params.getExtras().getInt("lat");
            // The worker puts lat=133 on its own 100 ms follow-up job after a due entry is found.
            // That run must not alert again straight away.
            if (lat == 133) {
                alarmieren = false;
            }
        } catch (Exception e) {

        }

        try {
            // lebenoch.txt is recreated near the end of every scan, so its modification time marks
            // the last scan that got that far.
            File lebenoch = new File(getFilesDir(), "lebenoch.txt");
            if (lebenoch.exists()) {
                long ziel = lebenoch.lastModified();
                Date ziel1 = new Date(ziel);
                // getTime() of this calendar is just the current instant. The CET zone only
                // affects the calendar arithmetic on the following lines.
                Calendar calendar1 = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                Date nun = calendar1.getTime();
                calendar1.setTime(ziel1);
                // Example: a last rewrite at 10:00 puts the limit at 11:03. A run after 11:03
                // drops the reference to the old thread so a new scan can start. The old thread is
                // not stopped, only forgotten.
                calendar1.add(Calendar.MINUTE, 63);
                if (nun.compareTo(calendar1.getTime()) > 0) {
                    if (t1 != null) {
                        t1 = null;
                    }
                }
            }

        } catch (Exception e) {

        }


        try {
            // counter1, counter3 and counter33 are tried in this order, and the first non-null
            // list is used. Each one clears t1 so the new data are scanned at once. Each also
            // deletes alarmrhythmus.txt, so this run reschedules at one minute unless the new scan
            // finds a due entry again.
            holli = params.getTransientExtras().getStringArrayList("counter1");
            if (holli != null) {
                // A list from "counter1" also suppresses the alert in this run. "counter3" and
                // "counter33" leave alarmieren as it was.
                alarmieren = false;
                t1 = null;
                File rhythmus = new File(getFilesDir(), "alarmrhythmus.txt");
                if (rhythmus.exists()) {
                    rhythmus.delete();
                }
            }

        } catch (Exception e) {
            // A failure while reading counter1 is treated as no delivery, so counter3 and
            // counter33 are still tried.
            holli = null;
        }

        try {
            if (holli == null) {
                holli = params.getTransientExtras().getStringArrayList("counter3");
                if (holli != null) {
                    t1 = null;
                    File rhythmus = new File(getFilesDir(), "alarmrhythmus.txt");
                    if (rhythmus.exists()) {
                        rhythmus.delete();
                    }
                }
            }

        } catch (Exception e) {

        }

        try {
            if (holli == null) {
                holli = params.getTransientExtras().getStringArrayList("counter33");
                if (holli != null) {
                    t1 = null;
                    File rhythmus = new File(getFilesDir(), "alarmrhythmus.txt");
                    if (rhythmus.exists()) {
                        rhythmus.delete();
                    }
                    synchronisiert = true;
                }
            }

        } catch (Exception e) {

        }


        try {
            // getInt returns 0 when counter2 is absent, so only a delivered positive interval
            // replaces the stored one.
            hollii = params.getTransientExtras().getInt("counter2");
            if (hollii > 0) {
                t1 = null;
                File intervalldatei = new File(getFilesDir(), "intervallzeit_kopie.txt");
                if (intervalldatei.exists()) {
                    intervalldatei.delete();
                }
                // createNewFile leaves an empty file. openFileOutput then opens the same name in
                // the files directory and writes the number as decimal text, for example 30 for a
                // thirty-minute repeat.
                intervalldatei.createNewFile();

                Log.i("gehtl los", "gehtl los schrteibe interval+++" + hollii);
                fileout = openFileOutput(intervalldatei.getName(), MODE_PRIVATE);
                outputWriter = new OutputStreamWriter(fileout);
                outputWriter.write(String.valueOf(hollii));
                outputWriter.close();
                fileout.close();

            }

        } catch (Exception e) {


        }


        // When t1 is still set, the whole scan is skipped and only the extras handling above and
        // the rescheduling below take effect for this run.
        if (t1 == null) {
        t1 = new Thread() {
            public void run() {
                try {
                    faelliger = "";
                    final File alarmkopie = new File(getFilesDir(), "alarmkopie.txt");
                    // naechstertermin starts at a date far in the future, so any real upcoming alarm is
                    // earlier and replaces it in the search for the next intake.
                    Date naechstertermin = sdf.parse("03.03.3333 - 03:33");
                    immeralarm = new File(getFilesDir(), "immeralarm.txt");
                    try {
                        // Delivered entries replace alarmkopie.txt completely, one per line ending
                        // in CRLF. readLine below strips that ending again.
                        if (holli != null) {
                            if (alarmkopie.exists()) {
                                alarmkopie.delete();
                            }
                            alarmkopie.createNewFile();
                            Log.i("Start", "überschreibe");
                            FileWriter fw = new FileWriter(alarmkopie);
                            for (int i = 0; i < holli.size(); i++) {
                                fw.write(holli.get(i).toString() + "\r\n");
                            }


                            fw.close();
                        }
                    } catch (Exception f) {

                    }

                    boolean aktiv = false;
                    boolean alarmiert = false;
                    // name of the next upcoming intake
                    String naechster = "";

                    Log.d("Service", "selbst" + alarmieren);
                    // Without alarmkopie.txt nothing is scanned, naechster stays empty, and the
                    // widget shows the no-profiles text.
                    if (alarmkopie.exists()) {
                        Log.i("Start Medikamente", "gehtl los");
                        FileInputStream fileIn = openFileInput("alarmkopie.txt");
                        InputStreamReader InputRead = new InputStreamReader(fileIn);
                        BufferedReader input = new BufferedReader(InputRead);
                        String line;
                        ArrayList<String> inhalt = new ArrayList<String>();
                        // All lines are buffered and both streams closed before any entry is
                        // handled.
                        while ((line = input.readLine()) != null) {
                            inhalt.add(line);
                        }
                        input.close();
                        fileIn.close();

                        for (int b = 0; b < inhalt.size(); b++) {

                            try {
                                // A line needs seven fields, for example
                                // "Name+++TT+++MM+++JJJJ+++08+++30+++" followed by a done time in
                                // sdf's pattern. Too few fields or an unparsable time throws, and
                                // the catch at the end of the loop body skips only that line.
                                String[] array = inhalt.get(b).toString().split(Pattern.quote("+++"));
                                grund = array[0].toString();
                                tag = array[1].toString();
                                monat = array[2].toString();
                                jahr = array[3].toString();
                                stunde = array[4].toString();
                                minute = array[5].toString();
                                erledigt = array[6].toString();
                                Date currenterledigt = sdf.parse(erledigt);

                                Date nun = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET")).getTime();
                                Date alarm;
                                // Day, month and year given as the placeholders TT, MM and JJJJ
                                // mark a daily entry. Its alarm is built from today's date and the
                                // stored hour and minute, so hour 08 and minute 30 give today at
                                // 08:30. Any other values are read as one fixed date.
                                if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")) {
                                    String currentDateTimeString = ft3.format(nun);
                                    String currentDateTimeString2 = ft2.format(nun);
                                    String currentDateTimeString3 = ft1.format(nun);
                                    String alarmbegin = currentDateTimeString + "." + currentDateTimeString2 + "." + currentDateTimeString3 + " - " + stunde + ":" + minute;
                                    alarm = sdf.parse(alarmbegin);
                                } else {
                                    String alarmbegin = tag + "." + monat + "." + jahr + " - " + stunde + ":" + minute;
                                    alarm = sdf.parse(alarmbegin);
                                }


                                // An entry is due when its time has passed and its done time is
                                // earlier than that alarm time. A done time at or after the alarm
                                // means this intake was already confirmed.
                                if (alarm.compareTo(nun) < 0) {
                                    if (currenterledigt.compareTo(alarm) >= 0) {

                                    } else {
                                        // Only the first due entry in file order alerts. Once
                                        // aktiv is set, later lines are neither alerted nor
                                        // considered for the next intake.
                                        if (!aktiv) {
                                            Log.i("erledigt", erledigt.toString());
                                            Log.i("beb", alarm.toString());
                                            naechster = grund;
                                            try {

                                                MyJobService.this.faelliger = grund;
                                                File vibra = new File(getFilesDir(), "vibrationsalarm.txt");
                                                // The vibration alert needs vibrationsalarm.txt,
                                                // alarmieren set and no alert yet in this scan. It
                                                // posts a high-importance notification whose channel
                                                // carries the sound and vibration.
                                                if (vibra.exists() && !alarmiert && alarmieren) {
                                                    Log.i("Start Medikamente", "gehtl los vibra");
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    File automatischeoffnen = new File(getFilesDir(), "appautomatischoeffnen.txt");
                                                    // With appautomatischoeffnen.txt present,
                                                    // MainActivity is also brought to the front.
                                                    // FLAG_ACTIVITY_NEW_TASK is required because the
                                                    // start comes from a non-activity context.
                                                    if (automatischeoffnen.exists()) {
                                                        Intent ip8 = new Intent(getApplicationContext(), MainActivity.class);
                                                        ip8.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                        getApplicationContext().startActivity(ip8);
                                                    }
                                                    File eigenton = new File(getFilesDir(), "eigen.txt");
                                                    Uri notificationSound;
                                                    // Without eigen.txt the bundled alarm_clock sound is
                                                    // used, or eigenersound.wav in the
                                                    // Fenlalia_Medikamente_App folder on external
                                                    // storage when that file exists. With eigen.txt the
                                                    // system default notification sound is used.
                                                    if (!eigenton.exists()) {
                                                        notificationSound = Uri.parse("android.resource://fenlalia.medikamente.app/" + R.raw.alarm_clock);
                                                        File sdCard1 = Environment.getExternalStorageDirectory();
                                                        File dir1 = new File(sdCard1, "Fenlalia_Medikamente_App");
                                                        File file1 = new File(dir1.getAbsolutePath() + "/eigenersound.wav");
                                                        if (file1.exists()) {
                                                            notificationSound = Uri.fromFile(file1);
                                                        }
                                                    } else {
                                                        notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                                    }

                                                    NotificationChannel myChannel = new NotificationChannel(ANDROID_CHANNEL_ID, "Some Channel", NotificationManager.IMPORTANCE_HIGH);
                                                    myChannel.enableLights(true);

                                                    myChannel.setLightColor(Color.RED);
                                                    myChannel.enableVibration(true);

                                                    myChannel.setSound(notificationSound, new AudioAttributes.Builder()
                                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                            .build());
                                                    // In a vibration pattern the first value is the
                                                    // delay, so this means one second of waiting, then
                                                    // one second of vibration.
                                                    myChannel.setVibrationPattern(new long[]{1000, 1000});

                                                    notificationManager.createNotificationChannel(myChannel);


                                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                                    final PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                    noti = new Notification.Builder(MyJobService.this, ANDROID_CHANNEL_ID)
                                                            .setContentTitle("Fenlalia Medikamente App")
                                                            .setContentText("Ein Alarm wurde fällig.").setTicker("Fenlalia Medikamente App: Ein Alarm wurde fällig!")
                                                            .setSmallIcon(R.drawable.ic_launcher)
                                                            .setAutoCancel(true)
                                                            .setContentIntent(pendingIntent)
                                                            .build();


                                                    NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    // notificationID (3331) is reused, so a new alarm
                                                    // replaces the previous notification instead of
                                                    // stacking, and MainActivity.bestaetige can cancel it.
                                                    notificationManager2.notify(notificationID, noti);


                                                    // Setting alarmiert skips the "always alarm" branch
                                                    // below, so one due entry never triggers both alert
                                                    // paths.
                                                    alarmiert = true;


                                                } else {
                                                    Log.i("Start Medikamente", "gehtl los kein vibro");
                                                }
                                                // Checked after the vibration branch and gated by
                                                // alarmiert, so with both marker files present only
                                                // the vibration alert fires.
                                                if (immeralarm.exists() && !alarmiert && alarmieren) {
                                                    try {
                                                        Log.i("Start Medikamente", "gehtl los immer");
                                                        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                                                        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                                                        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                        // maxVolume / 2 is integer division before rounding,
                                                        // so a maximum of 15 gives 7. The music stream is
                                                        // raised to that level only when it is at or below
                                                        // it. The completion listeners put the old level
                                                        // back.
                                                        int halfVolume = Math.round(maxVolume / 2);
                                                        if (halfVolume >= currentVolume) {
                                                            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                                    halfVolume,
                                                                    0);
                                                        }
                                                        File automatischeoffnen = new File(getFilesDir(), "appautomatischoeffnen.txt");
                                                        if (automatischeoffnen.exists()) {
                                                            Intent ip8 = new Intent(getApplicationContext(), MainActivity.class);
                                                            ip8.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            getApplicationContext().startActivity(ip8);
                                                        }
                                                        // Copied into a final local so that the completion
                                                        // listeners can restore the level from before the
                                                        // alert.
                                                        final int currentVolume2 = currentVolume;
                                                        File eigenton = new File(getFilesDir(), "eigen.txt");
                                                        if (!eigenton.exists()) {
                                                            Uri notificationSound = Uri.parse("android.resource://fenlalia.medikamente.app/" + R.raw.alarm_clock);
                                                            File sdCard1 = Environment.getExternalStorageDirectory();
                                                            File dir1 = new File(sdCard1, "Fenlalia_Medikamente_App");
                                                            File file1 = new File(dir1.getAbsolutePath() + "/eigenersound.wav");
                                                            if (file1.exists()) {
                                                                notificationSound = Uri.fromFile(file1);
                                                            }
                                                            // MediaPlayer.create returns null when the sound
                                                            // can't be opened. The next call then throws, and
                                                            // the catch shows the toast asking for a default
                                                            // notification sound.
                                                            MediaPlayer mp = MediaPlayer.create(MyJobService.this, notificationSound);
                                                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                            mp.start();
                                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                                @Override
                                                                public void onCompletion(MediaPlayer mp) {
                                                                    am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume2, 0);
                                                                    mp.release();
                                                                }
                                                            });
                                                        } else {
                                                            // Plays the system default notification sound. If no
                                                            // default can be opened, this also ends in the catch
                                                            // below.
                                                            MediaPlayer mp = MediaPlayer.create(MyJobService.this, Settings.System.DEFAULT_NOTIFICATION_URI);
                                                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                            mp.start();
                                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                                @Override
                                                                public void onCompletion(MediaPlayer mp) {
                                                                    am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume2, 0);
                                                                    mp.release();
                                                                }
                                                            });
                                                        }
                                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                        // One second at the default amplitude, given as -1.
                                                        v.vibrate(VibrationEffect.createOneShot(1000, -1));

                                                        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                        // This channel gets no sound or vibration settings
                                                        // of its own and uses the same ID as the vibration
                                                        // branch.
                                                        NotificationChannel myChannel = new NotificationChannel(ANDROID_CHANNEL_ID, "Some Channel", NotificationManager.IMPORTANCE_HIGH);
                                                        myChannel.enableLights(true);

                                                        myChannel.setLightColor(Color.RED);

                                                        notificationManager2.createNotificationChannel(myChannel);


                                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                                        final PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                        Notification noti = new Notification.Builder(MyJobService.this, ANDROID_CHANNEL_ID)
                                                                .setContentTitle("Fenlalia Medikamente App")
                                                                .setContentText("Ein Alarm wurde fällig.").setTicker("Fenlalia Medikamente App: Ein Alarm wurde fällig!")
                                                                .setSmallIcon(R.drawable.ic_launcher)
                                                                .setAutoCancel(true)
                                                                .setContentIntent(pendingIntent)
                                                                .build();
                                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                        notificationManager.notify(notificationID, noti);
                                                    } catch (Exception keinton) {
                                                        // Toasts need a Looper, so the message is posted to
                                                        // the main thread from this worker.
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(MyJobService.this, "Bitte legen Sie zunächst einen Standardton für Benachrichtigungen fest!", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }


                                                    alarmiert = true;
                                                } else {
                                                    Log.i("Start Medikamente", "gehtl los kein immer");
                                                }
                                                // alarmrhythmus.txt is created only by the first due
                                                // entry found after data last arrived. Creating it
                                                // schedules follow-up job 111 within 100 to 300 ms
                                                // with lat=133, so that run rescans without alerting
                                                // and then reschedules at the stored interval.
                                                // Because the regular reschedule uses the same ID
                                                // 111, whichever schedule call happens last replaces
                                                // the other pending job.
                                                File rhythmus = new File(getFilesDir(), "alarmrhythmus.txt");
                                                if (!rhythmus.exists()) {
                                                    rhythmus.createNewFile();
                                                    PersistableBundle bundle = new PersistableBundle();
                                                    bundle.putInt("lat", 133);
                                                    JobScheduler jobScheduler2 = getSystemService(JobScheduler.class);
                                                    ComponentName componentName2 = new ComponentName(MyJobService.this, MyJobService.class);
                                                    JobInfo.Builder builder2 = new JobInfo.Builder(111, componentName2);
                                                    builder2.setMinimumLatency(100L); //wait at least
                                                    builder2.setOverrideDeadline(300L); //maximum delay

                                                    builder2.setExtras(bundle);
                                                    JobScheduler jobScheduler3 = getSystemService(JobScheduler.class);

                                                    jobScheduler3.schedule(builder2.build());
                                                }

                                                // Sent for the first due entry of every scan,
                                                // whether or not an alert was shown, unless an
                                                // earlier step in this try block throws.
                                                Intent intent = new Intent(BROADCAST_ACTION);
                                                intent.putExtra("Medikamentealarm", "Medikamente");
                                                sendBroadcast(intent);
                                            } catch (Exception ee) {
                                            }
                                            aktiv = true;
                                            // While an alarm is active, naechstertermin holds its time and
                                            // naechster its name.
                                            naechstertermin = alarm;


                                        }
                                    }
                                }

                                // Only entries seen before any due one compete for the next
                                // upcoming intake.
                                if (aktiv == false) {

                                    if (alarm.compareTo(nun) < 0) {
                                        if (currenterledigt.compareTo(alarm) >= 0) {
                                            // A daily entry already confirmed for today's time is
                                            // moved to tomorrow at its hour and minute, so it can
                                            // still be the next intake. Past fixed-date entries
                                            // stay in the past and fail the future check below.
                                            if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")) {
                                                Calendar calendar1 = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                                                calendar1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(stunde));
                                                calendar1.set(Calendar.MINUTE, Integer.valueOf(minute));
                                                calendar1.add(Calendar.DATE, 1);
                                                alarm = calendar1.getTime();
                                                Log.i("terminverschiebung", grund + alarm.toString());
                                            }
                                        }
                                    }
                                    // Keeps the earliest alarm strictly later than now. On a tie,
                                    // the entry met first is kept.
                                    if (alarm.compareTo(naechstertermin) < 0 && alarm.compareTo(nun) > 0) {
                                        naechstertermin = alarm;
                                        naechster = grund;
                                    }
                                }

                            } catch (Exception fhd) {

                            }

                        }
                    }

                    //text einstellen
                    File lebenoch = new File(getFilesDir(), "lebenoch.txt");
                    // Recreating the file updates its modification time, which onStartJob checks
                    // against its 63-minute limit.
                    if (lebenoch.exists()) {
                        lebenoch.delete();
                    }
                    lebenoch.createNewFile();
                    // A due alarm shows its name in red under "Jetzt einnehmen:". faelliger is a field
                    // set to the name of the due entry, and here it is compared by reference with
                    // the empty literal.
                    if (faelliger != "" && aktiv == true) {
                        try {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                                    R.layout.medikamentewidget);

                            int[] widgetIds = appWidgetManager
                                    .getAppWidgetIds(new ComponentName(getApplicationContext(), Medikamentewidget.class));

                            // Taps on any of the four widget views send this broadcast to
                            // Medikamentewidget. The second setAction overwrites the first, so the
                            // action delivered is YOUR_AWESOME_ACTION.
                            Intent intent = new Intent(getApplicationContext(), Medikamentewidget.class);
                            intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            intent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
                            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pi);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pi);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pi);
                            remoteViews.setOnClickPendingIntent(R.id.imageView234, pi);
                            remoteViews.setTextViewText(R.id.appwidget_text, "Jetzt einnehmen:");
                            remoteViews.setTextViewText(R.id.appwidget_text2, faelliger);
                            remoteViews.setTextColor(R.id.appwidget_text2, Color.RED);


                            appWidgetManager.updateAppWidget(widgetIds, remoteViews);
                        } catch (Exception p) {
                            Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: " + p, Toast.LENGTH_LONG).show();
                        }
                    }
                    // With no due entry, the widget shows the earliest upcoming time, formatted
                    // with sdf, and its name in green.
                    if (naechster != "" && aktiv == false) {
                        try {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                                    R.layout.medikamentewidget);

                            int[] widgetIds = appWidgetManager
                                    .getAppWidgetIds(new ComponentName(getApplicationContext(), Medikamentewidget.class));

                            Intent intent = new Intent(getApplicationContext(), Medikamentewidget.class);
                            intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            intent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
                            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pi);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pi);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pi);
                            remoteViews.setOnClickPendingIntent(R.id.imageView234, pi);
                            remoteViews.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
                            remoteViews.setTextViewText(R.id.appwidget_text2, sdf.format(naechstertermin) + ": " + naechster);
                            remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));


                            appWidgetManager.updateAppWidget(widgetIds, remoteViews);
                        } catch (Exception p) {
                            Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: " + p, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Shown whenever no future entry was found. That also covers a missing
                    // alarmkopie.txt or a file holding only past fixed-date entries.
                    if (naechster == "" && aktiv == false) {
                        try {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                                    R.layout.medikamentewidget);

                            int[] widgetIds = appWidgetManager
                                    .getAppWidgetIds(new ComponentName(getApplicationContext(), Medikamentewidget.class));

                            Intent intent = new Intent(getApplicationContext(), Medikamentewidget.class);
                            intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            intent.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
                            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            remoteViews.setOnClickPendingIntent(R.id.appwidget_rl, pi);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pi);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text2, pi);
                            remoteViews.setOnClickPendingIntent(R.id.imageView234, pi);
                            remoteViews.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
                            remoteViews.setTextViewText(R.id.appwidget_text2, "Es wurden noch keine Medikamentenprofile erfasst.");
                            remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));


                            appWidgetManager.updateAppWidget(widgetIds, remoteViews);
                        } catch (Exception p) {
                            Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: " + p, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Clearing t1 lets the next job start a new scan. jobFinished with false means
                    // JobScheduler does not retry this job itself, because onStartJob has already
                    // scheduled the next run.
                    t1=null;
                    jobFinished(params, false);

                }
                    catch (final Exception e) {
                    // Any uncaught failure ends the scan the same way and reports the error in a
                    // toast on the main thread.
                    t1=null;
                    jobFinished(params, false);
                    Log.i("Probleeeeem",e.toString());
                    if (scheduleresult!=null){
                        scheduleresult.cancel(true);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MyJobService.this, "Es ist folgendes Problem aufgetreten:" +e.toString() , Toast.LENGTH_SHORT).show();
                        }
                    });
                }



            }
        };
        t1.start();}

        // onStartJob runs on the main thread, so this toast can be shown directly.
        if(synchronisiert){
            Toast.makeText(this, "Daten wurden erfolgreich synchronisiert!" , Toast.LENGTH_LONG).show();
            synchronisiert = false;
        }

//Restart Service


        long latency = 5*60*1000;
        // The five-minute default (300000 ms) applies only when alarmrhythmus.txt exists but the
        // interval file can't be read or parsed. Without alarmrhythmus.txt, the else branch
        // reschedules after one minute.
        final File rhythmus = new File(getFilesDir(), "alarmrhythmus.txt");
        if(rhythmus.exists()){
            try {
                File intervalldatei = new File(getFilesDir(),"intervallzeit_kopie.txt");

                FileInputStream my = new FileInputStream(intervalldatei);
                DataInputStream inSS= new DataInputStream(my);
                BufferedReader br= new BufferedReader(new InputStreamReader(inSS));
                String strLine;
                // The last line read wins and is taken as minutes, so a stored 30 becomes
                // 30*60*1000 = 1800000 ms.
                while ((strLine = br.readLine()) != null)   {
                    latency = Long.parseLong(strLine.toString());
                }
                inSS.close();

                latency = latency*60*1000;



        }catch (Exception ee){

        }

        ComponentName componentNamealarm = new ComponentName(this, MyJobService.class);
        // Scheduling under ID 111 replaces any pending job with that ID, so only one next run is
        // queued. Minimum latency and deadline are equal, which asks for a run at that delay.
        JobInfo.Builder builderalarm = new JobInfo.Builder(111, componentNamealarm);
        builderalarm.setMinimumLatency(latency); //wait at least
        builderalarm.setOverrideDeadline(latency); //maximum delay
        JobScheduler jobScheduleralarm = getSystemService(JobScheduler.class);
        jobScheduleralarm.schedule(builderalarm.build());}
        else{
            ComponentName componentNamealarm = new ComponentName(this, MyJobService.class);
            JobInfo.Builder builderalarm = new JobInfo.Builder(111, componentNamealarm);
            // The one-minute rhythm applies while no due entry has been found since data last
            // arrived, so due times are checked about every minute.
            builderalarm.setMinimumLatency(1*60*1000); //wait at least
            builderalarm.setOverrideDeadline(1*60*1000); //maximum delay
            JobScheduler jobScheduleralarm = getSystemService(JobScheduler.class);
            jobScheduleralarm.schedule(builderalarm.build());
        }







        return true;
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if the system stops it early. The
     * worker thread is not interrupted here and keeps running.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
