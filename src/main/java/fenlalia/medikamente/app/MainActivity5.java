/*
 * Settings screen that keeps each option as a file in the app's private files directory: the
 * presence of vibrationsalarm.txt, immeralarm.txt, eigen.txt or appautomatischoeffnen.txt is the
 * setting itself, while intervallzeit.txt holds the repeat interval as text. onCreate reads these
 * files into the checkboxes, radio buttons and text field, and the handlers write changes back to
 * them. Many handlers follow one pattern: stop StarterService (API 25 and below) or cancel all
 * scheduled jobs, change files, then start the service or schedule job 111 for MyJobService with
 * extras that tell it what changed. Export and import run on worker threads, zipping files whose
 * names contain .txt or .jpg, AES-encrypting the ZIP with fixed key bytes, and reversing both
 * steps on import. A custom alarm sound is recorded with MediaRecorder into a file on external
 * storage, and whether that file exists decides which sound buttons are shown.
 */
package fenlalia.medikamente.app;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/// Aktivität für Einstellungsmenü.
public class MainActivity5 extends AppCompatActivity {

    Button button7 ;
    Button button8 ;
    Button button334;
    Button aufnahmestartbutton;
    Button aufnahmestoppbutton;
    Button standardtonbutton;
    /**
     * Set only by intervallspeichern, which opens it on the interval file and closes it again
     * after writing.
     */
    FileOutputStream fileout;
    /**
     * Marker file in the private files directory: checkBox3 shows checked exactly when it exists.
     * Finishing or resetting a custom recording deletes it, so after a recording the box comes
     * back unchecked.
     */
    File eigen;
    CheckBox checkBox3;
    /**
     * Marker file behind checkBox33; its existence is the stored setting, and its content is not
     * read here.
     */
    File appautomatischoeffnen;
    CheckBox checkBox33;
    /**
     * Presence selects vibration as the notification type. onCreate checks it before immeralarm,
     * so if both files exist the vibration button is the one selected.
     */
    File vibrationsalarm;
    /**
     * Presence selects the other alarm type; with neither this file nor vibrationsalarm present,
     * onCreate selects keinebutton.
     */
    File immeralarm;
    RadioGroup benachrichtigungsgruppe;
    RadioButton keinebutton;
    RadioButton vibrationsalarmbutton;
    RadioButton immeralarmbutton;
    EditText intervallzeit;
    /**
     * Holds the repeat interval in minutes as the exact text the user typed, written by
     * intervallspeichern and read back line by line in onCreate.
     */
    File intervall ;
    SimpleDateFormat ft1 = new SimpleDateFormat ("yyyy");
    SimpleDateFormat ft2 = new SimpleDateFormat ("MM");
    SimpleDateFormat ft3 = new SimpleDateFormat ("dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
    /**
     * Folder name under the external storage root; it holds the recorded sound eigenersound.wav
     * and the export files, while import reads from the public Downloads folder instead.
     */
    final String folder_main = "Fenlalia_Medikamente_App";
    // Ordner für den Import/Export
    File root;
    // ZIP-Datei
    File myFile1;
    // Verschlüsselte ZIP-Datei
    File myFile2;
    /**
     * Non-null only between a successful start in aufnahmestarten and the stop done by
     * aufnahmebeenden, the max-duration listener or onPause; onPause checks for null,
     * aufnahmebeenden relies on the exception a null causes.
     */
    MediaRecorder recorder;
    // Variable, um Text in eine Datei zu schreiben
    OutputStreamWriter outputWriter;

    /**
     * Loads every setting from its file into the widgets and wires the listeners; it writes no
     * settings itself, only the listeners and handlers do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout festlegen
        setContentView(R.layout.activity_main_activity5);
        // Zurück-Pfeil in der ActionBar anzeigen
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Abfragen, ob die App auf den Speicher zugreifen darf
        int permissioncheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissioncheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // falls nicht, Hinweis ausgeben
        if (permissioncheck != PackageManager.PERMISSION_GRANTED || permissioncheck2 != PackageManager.PERMISSION_GRANTED) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom);
            dialog.setTitle("Achtung!");
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText("\nZum Importieren oder Exportieren benötigt die App die Berechtigung, auf den externen Speicher zugreifen zu dürfen. Diese liegt aber momentan nicht vor. Bitte aktivieren Sie diese Berechtigung nachfolgend, bevor Sie fortfahren.\n");
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this package's system detail page, where the user can grant the
                    // permission; the activity does not request it at runtime.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:fenlalia.medikamente.app")));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // Objekte finden
        button7 = (Button) findViewById(R.id.button7);
        button8 = (Button) findViewById(R.id.button8);
        button334 = (Button) findViewById(R.id.button334);
        aufnahmestartbutton = (Button) findViewById(R.id.button3334);
        aufnahmestoppbutton = (Button) findViewById(R.id.button3335);
        standardtonbutton = (Button) findViewById(R.id.button3336);
        // Pfad für den eigenen Standard-Sound
        File mFile = new File(Environment.getExternalStorageDirectory(), folder_main);

        // Same path that getFilename gives the recorder and that benachrichtigungwiederherstellen
        // deletes, so its existence means a custom sound is in use: then only the restore button
        // shows; otherwise only the record button shows and the stop button stays hidden until a
        // recording starts.
        File file = new File(mFile.getAbsolutePath() + "/eigenersound.wav");
        // Situationsabhängig sollen nur 1-2 Buttons sichtbar sein
        if (file.exists()) {
            aufnahmestartbutton.setVisibility(View.INVISIBLE);
            aufnahmestoppbutton.setVisibility(View.INVISIBLE);
            standardtonbutton.setVisibility(View.VISIBLE);
        } else {
            aufnahmestartbutton.setVisibility(View.VISIBLE);
            aufnahmestoppbutton.setVisibility(View.INVISIBLE);
            standardtonbutton.setVisibility(View.INVISIBLE);
        }
        // Objekt für Intervallänge finden
        intervallzeit = (EditText) findViewById(R.id.editText335);
        // Entsprechende Benachrichtigungstyp-Objekte finden
        benachrichtigungsgruppe = (RadioGroup) findViewById(R.id.radioSex1);
        keinebutton = (RadioButton) findViewById(R.id.radioButton4);
        vibrationsalarmbutton = (RadioButton) findViewById(R.id.radioButton5);
        immeralarmbutton = (RadioButton) findViewById(R.id.radioButton6);
        // Datei finden
        vibrationsalarm = new File(getFilesDir(), "vibrationsalarm.txt");
        // Datei finden
        immeralarm = new File(getFilesDir(), "immeralarm.txt");
        // Datei finden
        intervall = new File(getFilesDir(), "intervallzeit.txt");
        // Datei finden
        eigen = new File(getFilesDir(), "eigen.txt");
        // Checkbox finden
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        // Wenn Datei existiert
        if (eigen.exists()) {
            // Checkbox wird aktiviert
            checkBox3.setChecked(true);
            //Checkbox bekommt Text
            checkBox3.setText("aktiv");
        } else {
            // CheckBox inaktiv
            checkBox3.setChecked(false);
            //Checkbox-Text wird auf inaktiv gesetzt
            checkBox3.setText("nicht aktiv");
        }
        // Listener starten, um zu erfassen, ob der Status der Checkbox verändert wurde
        addListenerOnCheckBox3();
        // Datei wird festgelegt
        appautomatischoeffnen = new File(getFilesDir(), "appautomatischoeffnen.txt");
        // Objekt aus Hauptfenster wird erkannt
        checkBox33 = (CheckBox) findViewById(R.id.checkBox33);
        // Abfrage, ob die Datei existiert
        if (appautomatischoeffnen.exists()) {
            // Wenn ja, wird das Objekt aktiviert
            checkBox33.setChecked(true);
            //Text entsprechend anpassen
            checkBox33.setText("aktiv");
        } else {
            // Wenn nein, wird das Objekt deaktiviert
            checkBox33.setChecked(false);
            //Text entsprechend anpassen
            checkBox33.setText("nicht aktiv");
        }
        // Wie bei Checkbox 1 auch
        addListenerOnCheckBox33();
        // In diesem try-Block wird überprüft, ob die Datei, in dem das Intervall drinsteht, noch existiert. Wenn ja, wird dieser Wert im Textfeld angezeigt
        try {
            // Dateiverarbeitung
            FileInputStream inputStream = new FileInputStream(intervall);
            // Dateiverarbeitung
            DataInputStream in = new DataInputStream(inputStream);
            // Dateiverarbeitung
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            // In diesem While-Block wird die Datei mithilfe der Vorbereitung jetzt ausgelesen und ins Textfeld geschrieben
            while ((strLine = br.readLine()) != null) {
                // Each line overwrites the text, so the field ends up with the last line of the
                // file; a missing file throws FileNotFoundException, which the empty catch
                // swallows, and the field keeps its layout default.
                intervallzeit.setText(strLine.toString());
            }
            // Inputstream muss noch geschlossen werden
            in.close();
        } catch (Exception e) {
        }

        // Diese if-else-if-else-struktur überprüft, ob ein bestimmtes file vorhanden ist oder nicht. Wenn ja, wird der Radio button entsprechend ausgewählt. So wird erkannt, welche benachrichtigungsart momentan ausgewählt ist. Wenn keine der Datei existiert, kommen also Töne
        if (vibrationsalarm.exists()) {
            vibrationsalarmbutton.setChecked(true);
        } else {
            if (immeralarm.exists()) {
                immeralarmbutton.setChecked(true);
            } else {
                keinebutton.setChecked(true);
            }
        }

        // Onclick-Methode für den ersten Button
        keinebutton.setOnTouchListener(new View.OnTouchListener() {
            // onTouch fires for every MotionEvent of a gesture (down, up, possibly moves), so
            // these deletes run several times per tap; the exists checks turn the repeats into
            // no-ops. This button triggers no alarm restart.
            public boolean onTouch(View v, MotionEvent arg1) {
                try {
                    if (vibrationsalarm.exists()) {
                        vibrationsalarm.delete();
                    }
                    if (immeralarm.exists()) {
                        immeralarm.delete();
                    }
                } catch (Exception e) {
                }
                // Ereignis nicht verbrauchen, damit der Button ausgewählt wird
                return false;
            }
        });
        // Onclick-Methode für den nächsten Button
        vibrationsalarmbutton.setOnTouchListener(new View.OnTouchListener() {
            // Makes vibration the only marker file present, then restarts the alarm machinery
            // without extras. As with the other onTouch handlers it runs once per MotionEvent, so
            // one tap can start the service or schedule the job more than once.
            public boolean onTouch(View v, MotionEvent arg1) {
                try {
                    // Datei anlegen, falls sie nicht existiert
                    if (!vibrationsalarm.exists()) {
                        // Datei muss existieren
                        vibrationsalarm.createNewFile();
                    }
                    // Datei wird gelöscht, falls sie existiert
                    if (immeralarm.exists()) {
                        immeralarm.delete();
                    }
                    // Alarm neu synchronisieren: je nach Android-Version Service oder JobService starten
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        Intent i = new Intent(MainActivity5.this, StarterService.class);
                        startService(i);
                    } else {

                        JobScheduler scheduler = getSystemService(JobScheduler.class);
                        ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(111, component);
                        // Asks the system to run the job no sooner than 100 ms and at the latest
                        // 300 ms after scheduling, so it behaves like an immediate start.
                        builder.setMinimumLatency(100);
                        builder.setOverrideDeadline(300);
                        scheduler = getSystemService(JobScheduler.class);
                        scheduler.schedule(builder.build());
                    }
                } catch (Exception j) {
                }
                // Ereignis nicht verbrauchen, damit der Button ausgewählt wird
                return false;
            }
        });
        // Onclick-Methode für den nächsten Button
        immeralarmbutton.setOnTouchListener(new View.OnTouchListener() {
            // Mirror of the vibration handler with the files swapped: vibrationsalarm is deleted
            // and immeralarm created, then the same restart through service or job 111 follows.
            public boolean onTouch(View v, MotionEvent arg1) {

                try {
                    if (vibrationsalarm.exists()) {
                        vibrationsalarm.delete();
                    }

                    if (!immeralarm.exists()) {
                        immeralarm.createNewFile();
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        Intent i = new Intent(MainActivity5.this, StarterService.class);
                        startService(i);
                    } else {

                        JobScheduler scheduler = getSystemService(JobScheduler.class);
                        ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(111, component);
                        builder.setMinimumLatency(100);
                        builder.setOverrideDeadline(300);
                        scheduler = getSystemService(JobScheduler.class);
                        scheduler.schedule(builder.build());
                    }
                } catch (Exception j) {
                }
                // Ereignis nicht verbrauchen, damit der Button ausgewählt wird
                return false;
            }
        });
    }

    /**
     * On click the box has already toggled, so isChecked returns the new state, which is mirrored
     * into the eigen marker file and the label. If createNewFile throws, the catch skips the label
     * update while the box itself stays toggled.
     */
    public void addListenerOnCheckBox3() {
        // Listener aktivieren
        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //is checkBox3 checked?
                boolean checked = ((CheckBox) v).isChecked();
                try {
                    // Abfrage, ob Checkbox aktiviert wurde
                    if (checked) {
                        // Es muss sichergestellt sein, dass die Datei existiert
                        if (!eigen.exists()) {
                            eigen.createNewFile();
                        }
                        checkBox3.setText("aktiv");
                    }
                    // Sonst, wenn Checkbox deaktiviert wurde
                    else {
                        // Wenn Datei existiert...
                        if (eigen.exists()) {
                            // ...wird sie gelöscht
                            eigen.delete();
                        }
                        checkBox3.setText("nicht aktiv");
                    }
                } catch (Exception p) {

                }
            }
        });

    }

    /**
     * Same mechanism as addListenerOnCheckBox3, applied to checkBox33 and the
     * appautomatischoeffnen file; no alarm restart follows a change.
     */
    public void addListenerOnCheckBox33() {
        // Listener aktivieren
        checkBox33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //is checkBox33 checked?
                boolean checked = ((CheckBox) v).isChecked();
                try {
                    // Abfragen, ob Häkchen akiviert wurde
                    if (checked) {
                        // Datei muss existieren, ggf. erzeugen
                        if (!appautomatischoeffnen.exists()) {
                            appautomatischoeffnen.createNewFile();
                        }
                        checkBox33.setText("aktiv");
                    }
                    // Wenn nicht aktiviert wurde also deaktiviert...
                    else {
                        //Datei löschen, wenn sie existiert
                        if (appautomatischoeffnen.exists()) {
                            appautomatischoeffnen.delete();
                        }
                        checkBox33.setText("nicht aktiv");
                    }
                } catch (Exception o) {

                }
            }
        });

    }

    /**
     * Decrypts medikamente.zip from the public Downloads folder into alarm.zip next to it, unpacks
     * that into the private files directory and restarts the alarms with the imported alarm.txt.
     * Only the existence check runs on the UI thread; the rest runs in a worker thread that posts
     * toasts and dialogs back through runOnUiThread.
     */
    public void importiere(View view) {
        // zu importierende Datei finden
        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        myFile2 = new File(root.getAbsolutePath() + "/medikamente.zip");
        // Wenn Datei nicht existiert
        if (!myFile2.exists()) {
            //Fehlermeldung
            Toast.makeText(getBaseContext(),"Keine Importdatei gefunden!", Toast.LENGTH_SHORT).show();
        }
        // Sonst wird sie importiert und entschlüsselt
        else {
            // Der Import läuft in einem eigenen Thread
            Thread decode = new Thread() {
                public void run() {
                    // Toast ausgeben
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Toast wird ausgegeben
                            Toast.makeText(getBaseContext(), "Beginne Import, bitte warten...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Download-Ordenr festlegen
                    root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // Datei finden, die dann als ZIP-Datei erstellt wird
                    myFile1 = new File(root.getAbsolutePath() + "/alarm.zip");
                    // Zu löschende Datei finden. Das ist das Verschlüsselte.
                    myFile2 = new File(root.getAbsolutePath() + "/medikamente.zip");
                    // Any exception in this block, such as a read error or a decryption failure,
                    // ends the import with the same dialog and returns before the alarms are
                    // touched; medikamente.zip stays in place because its delete is the last step.
                    try {
                        // Wenn Datei nicht existiert
                        if (!myFile1.exists()) {
                            // Erzuegen
                            myFile1.createNewFile();
                        }
                        // Dateiverabreitung
                        FileOutputStream fos = new FileOutputStream(myFile1);
                        // Dateiverabreitung
                        FileInputStream fis = new FileInputStream(myFile2);
                        // Verschlüsselung wie beim Export auch
                        Cipher cipher = Cipher.getInstance("AES");
                        // Platzhalter für den Schlüssel (24 Byte)
                        byte[] keyBytes = "KEY_PLACEHOLDER_24_BYTES".getBytes();
                        // SecretKeySpec takes the raw bytes as they are, so the key length follows
                        // from their count.
                        SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
                        cipher.init(Cipher.DECRYPT_MODE, secretKey);
                        // Entschlüsselnder Ausgabestrom in die ZIP-Datei
                        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
                        // Entschlüsselte Daten schreiben
                        int datenbyte;
                        // Copies one byte at a time into the cipher stream; flush only passes on
                        // bytes the cipher has already processed, not a partial block. The last
                        // block, with padding removed, appears only when cos.close() runs the
                        // cipher's final step, so the ZIP is complete only after that close.
                        while ((datenbyte = fis.read()) != -1) {
                            cos.write(datenbyte);
                            cos.flush();
                        }
                        // Dateiverarbeitung
                        cos.close();
                        // Dateiverarbeitung
                        fis.close();
                        // Die zu löschende Datei wird nach der Entschlüsselung gelöscht
                        myFile2.delete();
                        // Wenn dennoch ein Fehler hier kommt...
                    } catch (Exception e) {
                        // ...wird ein Hinweisdialog angezeigt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = new Dialog(MainActivity5.this);
                                dialog.setContentView(R.layout.custom);
                                dialog.setTitle("Achtung!");
                                TextView text = (TextView) dialog.findViewById(R.id.text);
                                text.setText("Keine Importdatei gefunden! Bitte stellen Sie sicher, dass sich die Datei \"medikamente.zip\" im Ordner \"Downloads\" befindet!");
                                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });
                        // Ohne entschlüsselte Datei gibt es nichts zu importieren: die Alarme bleiben, wie sie sind.
                        return;
                    }
                    // wenn die entschlüsselte ZIP-Datei existiert
                    if (myFile1.exists()) {
                        try {
                            // neue Datei entpacken; ist sie keine ZIP-Datei, bleiben die Alarme bestehen
                            ZipFile zipFile = new ZipFile(myFile1);
                            // Alarms are stopped only after the ZipFile opened; a file that is not
                            // a ZIP throws in the constructor and reaches the catch below with the
                            // current alarms still running. cancelAll removes every job this app
                            // has scheduled, not only job 111.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                // aktuelle Alarm wird gestoppt
                                stopService(new Intent(MainActivity5.this, StarterService.class));
                            } else {

                                JobScheduler scheduler = getSystemService(JobScheduler.class);
                                scheduler = getSystemService(JobScheduler.class);
                                scheduler.cancelAll();
                            }
                            // Entries are written straight into getFilesDir() under their stored
                            // names; export stores bare file names, so a round trip puts every
                            // file back where it was.
                            Enumeration<? extends ZipEntry> entries = zipFile.entries();
                            // So lange was zu importieren ist
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = entries.nextElement();
                                // The check below compares canonical paths: an entry named
                                // "../shared_prefs/x.xml" resolves outside the files directory and
                                // is skipped. The appended separator matters, since without it a
                                // sibling such as ".../files2/a.txt" would pass a plain prefix
                                // test on ".../files".
                                File entryDestination = new File(getFilesDir(), entry.getName());
                                // Einträge außerhalb des App-Verzeichnisses überspringen
                                if (!entryDestination.getCanonicalPath().startsWith(getFilesDir().getCanonicalPath() + File.separator)) {
                                    continue;
                                }
                                // Existing files are deleted so the imported entry takes their
                                // place; File.delete removes a directory only when it is empty.
                                if (entryDestination.exists()) {
                                    entryDestination.delete();
                                }
                                // A directory entry only needs its folder; mkdirs also creates any
                                // missing parents.
                                if (entry.isDirectory() && !entryDestination.exists())
                                    entryDestination.mkdirs();
                                else {
                                    // File entries may sit in subfolders, so the parent chain is
                                    // created first; the copy then moves up to 8192 bytes per read
                                    // until read returns -1.
                                    if (!entryDestination.getParentFile().exists())
                                        entryDestination.getParentFile().mkdirs();
                                    InputStream in = zipFile.getInputStream(entry);
                                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(entryDestination));
                                    byte[] buffer = new byte[8192];
                                    int n;
                                    while (-1 != (n = in.read(buffer)))
                                        out.write(buffer, 0, n);
                                    in.close();
                                    out.close();
                                }
                                // Logs each written name together with the byte length now on
                                // disk.
                                System.out.println(entryDestination.getName() + " erfolgreich  geschrieben" + entryDestination.length());
                            }
                            // Closing releases the ZIP; alarm.zip itself stays in Downloads, and
                            // only onBackPressed removes it.
                            zipFile.close();
                            // Rückmeldung auf dem UI-Thread
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Toast.makeText(getBaseContext(), "Daten wurden erfolgreich importiert!", Toast.LENGTH_SHORT).show();
                                              }
                                          }
                            );
                            // alarm.txt is read whole, one list element per line, from the freshly
                            // restored files directory and handed to the alarm code under the key
                            // "counter3".
                            ArrayList<String> alarm = new ArrayList<String>();
                            // Dateiverarbeitung
                            FileInputStream alarminStream = openFileInput("alarm.txt");
                            // Dateiverarbeitung
                            InputStreamReader alarminStreamReader = new InputStreamReader(alarminStream);
                            // Dateiverarbeitung
                            BufferedReader aalarmReader = new BufferedReader(alarminStreamReader);
                            // Variable deklarieren
                            String aalarmlinie;

                            // gesamte Datei soll ausgelesen werden
                            while ((aalarmlinie = aalarmReader.readLine()) != null) {
                                alarm.add(aalarmlinie);
                            }
                            // Input muss geschlossen werden
                            aalarmReader.close();
                            alarminStream.close();
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                Intent i = new Intent(MainActivity5.this, StarterService.class);
                                i.putStringArrayListExtra("counter3", alarm);
                                startService(i);
                            } else {
                                // setTransientExtras exists only from API 26; this branch runs
                                // only above API 25, so the call is available. Transient extras
                                // are not persisted with the job.
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("counter3", alarm);
                                ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(111, component);
                                builder.setMinimumLatency(100);
                                builder.setOverrideDeadline(300);
                                builder.setTransientExtras(bundle);
                                JobScheduler scheduler = getSystemService(JobScheduler.class);
                                scheduler.schedule(builder.build());
                            }
                        } catch (final Exception b) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Toast wird ausgegeben
                                    Toast.makeText(getBaseContext(), "Es konnten keine Daten importiert werden, Fehlercode:" + b.toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    // sollte myFile1 nicht existieren...
                    else {
                        // ...wird ein Hinweisdialog angezeigt
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = new Dialog(MainActivity5.this);
                                dialog.setContentView(R.layout.custom);
                                dialog.setTitle("Achtung!");
                                TextView text = (TextView) dialog.findViewById(R.id.text);
                                text.setText("Keine Importdatei gefunden! Bitte stellen Sie sicher, dass sich die Datei \"medikamente.zip\" im Ordner \"Downloads\" befindet!");
                                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                }
            };

            // A freshly constructed thread is in state NEW, so this starts the worker; each call
            // builds and starts its own thread.
            if (decode.getState() == Thread.State.NEW) {
                decode.start();
            }
        }
    }

    /**
     * Packs the private files into alarm.zip, encrypts it to medikamente.zip in folder_main on
     * external storage, deletes the plain ZIP and offers the result to a share chooser. The
     * precheck runs on the UI thread, the rest in a worker thread.
     */
    public void export(View view) {
        File alarmdatei = new File(getFilesDir().getAbsolutePath() + "/alarm.txt");
        // Proceeds only if alarm.txt exists and is non-empty: for an existing empty file the first
        // test is true but the bracket is false or false; for a missing file the first test
        // already fails. Both cases show the toast and return.
        if (alarmdatei.exists() && (!alarmdatei.exists() || alarmdatei.length() != 0)) {
        }
        else{
            Toast.makeText(getBaseContext(), "Keine Daten zum Exportieren vorhanden!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Ebenfalls Threadverarbeitung für Menüpunkt "Exportieren" vorgenommen
        Thread encode = new Thread() {
            public void run() {
                // Toast ausgeben, dass Export begonnen hat
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toast wird ausgegeben
                        Toast.makeText(getBaseContext(), "Beginne Export, bitte warten...", Toast.LENGTH_SHORT).show();
                    }
                });

                // Alarms are stopped before zipping; nothing in this method starts them again
                // afterwards.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // bisherige Alarme stoppen
                    stopService(new Intent(MainActivity5.this, StarterService.class));
                } else {
                    JobScheduler scheduler = getSystemService(JobScheduler.class);
                    scheduler = getSystemService(JobScheduler.class);
                    scheduler.cancelAll();
                }
                // Neues Verzeichnis wird angelegt
                root = new File(Environment.getExternalStorageDirectory(), folder_main);
                // Wenn es noch nicht exisitert..
                if (!root.exists()) {
                    // ...wird es angelegt
                    root.mkdirs();
                }
                // Neue ZIP-Datei finden
                myFile1 = new File(root.getAbsolutePath() + "/alarm.zip");
                myFile2 = new File(root.getAbsolutePath() + "/medikamente.zip");
                // Try-Catch-Block, weil auch im Zweifel einer der Dateioperationen falsch ist. Sollte dies trotz der zuverlässigen Dateiabfrage falsch sein, wird hier der Fehler abgefangen
                try {
                    //Wenn Datei exisiert,...
                    if (myFile1.exists()) {
                        // ...wird sie gelöscht
                        myFile1.delete();
                    }
                    // Geht nochmal so
                    if (myFile2.exists()) {
                        myFile2.delete();
                    }
                    // Namen für ausgehende ZIP-Datei festlegen
                    String outFilename = myFile1.toString();
                    // Dateivorbereitung
                    byte[] buffer = new byte[1024];
                    // Dateivorbereitung
                    FileOutputStream fos = new FileOutputStream(outFilename);
                    // Dateivorbereitung
                    ZipOutputStream zos = new ZipOutputStream(fos);
                    // Pfad, wo die ganzen Txts liegen
                    File mDirectory = new File(getFilesDir().getPath());
                    // If getFilesDir() is not a directory, only a log line is printed; zipping,
                    // encryption and the success toast are skipped, but the share intent below
                    // still runs.
                    if (!mDirectory.isDirectory()) {
                        System.out.println(getFilesDir() + " is not a directory");
                    } else {
                        File[] fList = mDirectory.listFiles();
                        // Selection uses contains, not a suffix test, so "foto.jpg.tmp" or
                        // "a.txt.bak" are packed too. Only the top-level entries of the directory
                        // are considered, and each ZIP entry gets the bare file name, which is
                        // what import writes back.
                        for (int i = 0; i < fList.length; i++) {
                            // wenn der Dateiname ".txt" oder ".jpg" enthält
                            if(fList[i].getName().contains(".txt") || fList[i].getName().contains(".jpg")) {
                                //...wird sie in die ZIP-Datei gepackt
                                System.out.println("Adding " + fList[i].getName());
                                // Dateieverarbeitung
                                FileInputStream fis = new FileInputStream(fList[i]);
                                zos.putNextEntry(new ZipEntry(fList[i].getName()));
                                // Dateilänge pro Durchlauf speichern
                                int length;

                                // Copies in 1024-byte chunks; read returns -1 at the end, and the
                                // > 0 test stops on that.
                                while ((length = fis.read(buffer)) > 0) {
                                    zos.write(buffer, 0, length);
                                }
                                zos.closeEntry();
                                // InputStream muss geclosed sein
                                fis.close();
                            }
                        }
                        // OutputStream muss auch geclosed sein
                        zos.close();
                        // Verschlüsselung mit Algorithmus "AES"
                        try {
                            // zos was closed just above, which writes the ZIP's central directory;
                            // only then is alarm.zip complete and ready to encrypt.
                            System.out.println(getFilesDir() + " Verschlüssele jetzt");
                            FileInputStream fis = new FileInputStream(myFile1);
                            if (!myFile2.exists()) {
                                myFile2.createNewFile();
                            }
                            FileOutputStream fos22 = new FileOutputStream(myFile2);
                            // Same transformation and key bytes as in importiere; changing either
                            // side alone breaks the round trip.
                            Cipher cipher = Cipher.getInstance("AES");
                            // Platzhalter für den Schlüssel (24 Byte)
                            byte[] keyBytes = "KEY_PLACEHOLDER_24_BYTES".getBytes();
                            SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");
                            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                            CipherInputStream cis = new CipherInputStream(fis, cipher);
                            // Verschlüsselte Daten schreiben
                            int datenbyte;
                            // CipherInputStream returns -1 only after the cipher's final padded
                            // block has been delivered. Casting to char keeps the value in 0 to
                            // 255, and write(int) stores its low eight bits, so byte 200 is
                            // written as 200.
                            while ((datenbyte = cis.read()) != -1) {
                                fos22.write((char) datenbyte);
                                fos22.flush();
                            }
                            // Dateien müssen geclosed sein
                            fos22.close();
                            // The plain ZIP is deleted only after both streams are closed, leaving
                            // only the encrypted copy in folder_main.
                            cis.close();
                            // ZIP-Datei, die nicht verschlüsselt ist, wird zum Schluss gelöscht
                            myFile1.delete();
                        } catch (IOException e) {
                            // The IOException is logged and rethrown to the outer catch, so
                            // neither the success toast nor the share chooser runs; other
                            // exceptions, such as a cipher setup error, reach the same outer catch
                            // directly.
                            System.out.println(getFilesDir() + " Verschlüsselung kapuut");
                            // weiter an die Fehlermeldung unten: keine Erfolgsmeldung, kein Versand
                            throw e;
                        }
                        // Wenn bis hier alles funktioniert hat, wird ein Toast mit positiver Rückmeldung ausgegeben
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Toast wird ausgegeben
                                Toast.makeText(getBaseContext(), "Daten wurden erfolgreich exportiert!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    try {
                        Intent e = new Intent(android.content.Intent.ACTION_SEND);
                        e.setType("plain/text");
                        e.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                        e.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sicherung der Medikamenten-Profile von \"Fenlalia Medikamente App\"");
                        e.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + myFile2));
                        e.putExtra(android.content.Intent.EXTRA_TEXT, "Sicherung der Medikamenten-Profile von \"Fenlalia Medikamente App\"");
                        startActivity(Intent.createChooser(e, "Sende E-Mail..."));
                    /* Send it off to the Activity-Chooser */
                    } catch (final Exception h) {
                        // Any exception while building or starting the chooser ends up here and
                        // shows the no-mail-app toast; the exported file itself stays in place.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Toast wird ausgegeben
                                Toast.makeText(getBaseContext(), "Kein E-Mail-Client gefunden, daher kein Versand möglich!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (final Exception e7) {
                    // Reached from any zipping, encryption or file error; the alarms stopped above
                    // stay stopped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Es konnten keine Daten exportiert werden! Fehlercode:" + e7.toString(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        };

        // Starts the new worker; the method returns at once while the export continues in the
        // background.
        if (encode.getState() == Thread.State.NEW) {
            encode.start();
        }
    }

    /**
     * Removes alarm.zip and medikamente.zip from Downloads and from folder_main, creating
     * folder_main if absent, then opens MainActivity. super.onBackPressed is not called, so this
     * activity is not finished here and stays beneath the new one. Since export writes to
     * folder_main, leaving this screen also deletes the freshly exported backup.
     */
    @Override
    public void onBackPressed() {
        // Müssen eventuelle Importe gelöscht werden, da sie sinnfrei im Downloads liegen
        try {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            myFile1 = new File(root.getAbsolutePath() + "/alarm.zip");
            myFile2 = new File(root.getAbsolutePath() + "/medikamente.zip");
            // Wenn Datei noch existiert
            if (myFile1.exists()) {
                // muss gelöscht werden
                myFile1.delete();
            }
            // die verschlüsselte Datei ebenso
            if (myFile2.exists()) {
                myFile2.delete();
            }
            root = new File(Environment.getExternalStorageDirectory(), folder_main);
            if (!root.exists()) {
                root.mkdirs();
            }

            myFile1 = new File(root.getAbsolutePath() + "/alarm.zip");
            myFile2 = new File(root.getAbsolutePath() + "/medikamente.zip");

            if (myFile1.exists()) {
                myFile1.delete();

            }
            if (myFile2.exists()) {
                myFile2.delete();
            }
        } catch (Exception b) {

        }
        Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MainActivity5.this, MainActivity.class);
        startActivity(intent);
    }
    // Was passiert, wenn Intervallzeit verändert wird
    public void intervallspeichern(View view) {
        // Integer.valueOf throws NumberFormatException for empty text, letters or surrounding
        // spaces, for example "" or " 5", and the outer catch reports that as a missing value.
        // Only 1 to 59 inclusive is accepted: 0 or 60 get the range toast and nothing changes.
        try {
            // Zeugs darf nur geändert werden, wenn Eingabe korrekt war
            int minuten = Integer.valueOf(intervallzeit.getText().toString());
            if (minuten >= 1 && minuten <= 59) {
                // Jetzt wird der Alarm gestoppt und die Intervallzeit gespeichert
                try {
                    // Alarms are stopped before the file changes and started again after it, so
                    // the service or job starts with the new interval.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        //...Service wird beendet
                        stopService(new Intent(MainActivity5.this, StarterService.class));
                    } else {
                        JobScheduler scheduler = getSystemService(JobScheduler.class);
                        scheduler = getSystemService(JobScheduler.class);
                        scheduler.cancelAll();
                    }


                    // openFileOutput writes into getFilesDir(), the same folder as the intervall
                    // field, and MODE_PRIVATE replaces the old content. The raw text is stored, so
                    // "07" is saved as "07" while the extra below carries the number 7.
                    fileout = openFileOutput(intervall.getName(), MODE_PRIVATE);
                    // Writer zum schreiben der txt
                    outputWriter = new OutputStreamWriter(fileout);
                    // Zahl wird reingeschrieben
                    outputWriter.write(intervallzeit.getText().toString());
                    outputWriter.close();
                    fileout.close();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        Intent i = new Intent(MainActivity5.this, StarterService.class);
                        // Key "counter2" carries the parsed minutes; the text is parsed again here
                        // and yields the same value that passed the range check.
                        i.putExtra("counter2", Integer.valueOf(intervallzeit.getText().toString()));
                        startService(i);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("counter2", Integer.valueOf(intervallzeit.getText().toString()));
                        ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(111, component);
                        builder.setMinimumLatency(100);
                        builder.setOverrideDeadline(300);
                        builder.setTransientExtras(bundle);
                        JobScheduler scheduler = getSystemService(JobScheduler.class);
                        scheduler.schedule(builder.build());
                    }
                    Toast.makeText(getApplicationContext(), "Intervallzeit erfolgreich geändert!"
                            , Toast.LENGTH_LONG).show();
                } catch (Exception eeg) {
                    Toast.makeText(getApplicationContext(), "Die Intervallzeit konnte leider nicht geändert werden!"
                            , Toast.LENGTH_LONG).show();
                }
            }
            else{ Toast.makeText(getApplicationContext(), "Sie dürfen nur Werte zwischen 1 und 59 eingeben!", Toast.LENGTH_LONG).show(); }

        } catch (Exception v) {
            Toast.makeText(getApplicationContext(), "Sie müssen einen Wert für das Alarm-Wiederholungsintervall eingeben!", Toast.LENGTH_LONG).show();
        }
    }
    // Wenn Aufnahme gestartet werden soll
    public void aufnahmestarten(View view) {
        // Without RECORD_AUDIO the dialog, which also sets the heading in textView35, sends the
        // user to the app's settings, and the method returns before any alarm is touched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom);
            dialog.setTitle("Achtung!");
            TextView tv0 = (TextView) dialog.findViewById(R.id.textView35);
            tv0.setText("Wichtiger Hinweis:");
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText("\nBitte erlauben Sie der App nachfolgend, auf das Mikrofon zugreifen zu dürfen - sonst ist leider keine Aufnahme möglich!\n");
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:fenlalia.medikamente.app")));
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        File datDir = getFilesDir();

        try {
            StatFs stat = new StatFs(datDir.getPath());
            // Freier Speicherplatz
            double sdAvailSize = (double) stat.getAvailableBytes();
            // Space is measured on the partition of the private files directory; more than 39000
            // available bytes are required, otherwise only the not-enough-space toast appears.
            if (sdAvailSize > 39000) {
                // Wenn alter Alarm existiert, wird dieser vorrübergehend deaktiviert
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    stopService(new Intent(MainActivity5.this, StarterService.class));
                } else {

                    JobScheduler scheduler = getSystemService(JobScheduler.class);
                    scheduler = getSystemService(JobScheduler.class);
                    scheduler.cancelAll();
                }

                Toast.makeText(getBaseContext(), "Aufnahme läuft, bitte sprechen Sie jetzt!", Toast.LENGTH_SHORT).show();
                recorder = new MediaRecorder();
                // Fires when the limit set by setMaxDuration is reached; this handler then stops
                // and releases the recorder and runs the same follow-up as aufnahmebeenden.
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // Vergleich mit der Variable von Android
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            try {
                                recorder.stop();
                                recorder.release();
                                recorder = null;
                                aufnahmestartbutton.setVisibility(View.INVISIBLE);
                                aufnahmestoppbutton.setVisibility(View.INVISIBLE);
                                standardtonbutton.setVisibility(View.VISIBLE);
                                // This local eigen shadows the field of the same name but points
                                // at the same file; deleting it clears the setting that checkBox3
                                // shows.
                                File eigen = new File(getFilesDir(), "eigen.txt");

                                if (eigen.exists()) {
                                    eigen.delete();
                                }
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                    Intent i = new Intent(MainActivity5.this, StarterService.class);
                                    i.putExtra("medi", "medi");
                                    startService(i);
                                } else {
                                    PersistableBundle bundle = new PersistableBundle();
                                    // A PersistableBundle with setExtras is used here, unlike the
                                    // Bundle with setTransientExtras used for the alarm list and
                                    // the interval.
                                    bundle.putInt("lat", 133);

                                    JobScheduler scheduler = getSystemService(JobScheduler.class);
                                    ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                                    JobInfo.Builder builder = new JobInfo.Builder(111, component);
                                    builder.setMinimumLatency(100);
                                    builder.setOverrideDeadline(300);
                                    builder.setExtras(bundle);
                                    scheduler = getSystemService(JobScheduler.class);
                                    scheduler.schedule(builder.build());
                                }
                                Toast.makeText(getBaseContext(), "Aufnahme wurde nach 20 Sekunden Länge automatisch beendet!", Toast.LENGTH_LONG).show();
                                // Starting a new instance of this activity makes its onCreate
                                // re-read all files, so the buttons and checkBox3 show the new
                                // state; the current instance is not finished.
                                Intent intent6 = new Intent(MainActivity5.this, MainActivity5.class);
                                startActivity(intent6);
                            } catch (Exception b) {

                            }
                        }
                    }
                });

                // MediaRecorder requires this order: source, then output format, then encoder and
                // output file, then prepare, then start; calling them out of order throws
                // IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // The container is MPEG-4 with AMR-NB audio, whatever the .wav name that
                // getFilename returns.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(getFilename());
                // 20000 ms is the 20 seconds named in the info listener's toast.
                recorder.setMaxDuration(20000);
                recorder.prepare();
                recorder.start();
                aufnahmestoppbutton.setVisibility(View.VISIBLE);
                aufnahmestartbutton.setVisibility(View.INVISIBLE);
            } else {

                Toast.makeText(getBaseContext(), "Es steht leider nicht genügend Speicherplatz für eine Aufnahme zur Verfügung!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception i) {
            // On any failure the toast shows the exception text after "!" and recorder is cleared;
            // if the failure came after the alarms were stopped, they are not restarted here.
            Toast.makeText(getBaseContext(), "!" + i, Toast.LENGTH_LONG).show();
            recorder = null;
        }
    }
    /**
     * Stop writes out the recording and release frees the microphone. If no recording runs,
     * recorder is null and the resulting NullPointerException lands in the catch; a stop without
     * usable data also throws and is reported the same way.
     */
    public void aufnahmebeenden(View view) {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
            aufnahmestartbutton.setVisibility(View.INVISIBLE);
            aufnahmestoppbutton.setVisibility(View.INVISIBLE);
            standardtonbutton.setVisibility(View.VISIBLE);
            // Clears the eigen marker as the max-duration listener does, so checkBox3 appears
            // unchecked once the screen is rebuilt.
            File eigen = new File(getFilesDir(), "eigen.txt");
            if (eigen.exists()) {
                // Wenn ja, wird sie gelöscht
                eigen.delete();
            }

            Toast.makeText(getBaseContext(), "Aufnahme wurde erfolgreich gespeichert!", Toast.LENGTH_SHORT).show();
            // Restart mirrors the listener: the "medi" extra for the service, a PersistableBundle
            // with "lat" set to 133 for job 111.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Intent i = new Intent(MainActivity5.this, StarterService.class);
                i.putExtra("medi", "medi");
                startService(i);
            } else {
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("lat", 133);

                JobScheduler scheduler = getSystemService(JobScheduler.class);
                ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(111, component);
                builder.setMinimumLatency(100);
                builder.setOverrideDeadline(300);
                builder.setExtras(bundle);
                scheduler = getSystemService(JobScheduler.class);
                scheduler.schedule(builder.build());
            }
            Toast.makeText(getBaseContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            // Reopens this screen so button visibility and checkbox state come from the files
            // again.
            Intent intent6 = new Intent(MainActivity5.this, MainActivity5.class);
            startActivity(intent6);
        } catch (Exception i) {
            Toast.makeText(getBaseContext(), "geht nicht" + i, Toast.LENGTH_LONG).show();
            recorder = null;
        }
    }
    // Wenn der Standard-Sound wiederhergestellt werden soll
    public void benachrichtigungwiederherstellen(View view) {
        // Stops the alarms, deletes eigenersound.wav so the default sound applies again, restarts
        // with the same extras as after a recording and reopens this screen. The button changes
        // below are shown only until the new instance appears. Exceptions are swallowed silently;
        // one thrown after the stop leaves the alarms stopped.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                stopService(new Intent(MainActivity5.this, StarterService.class));
            } else {
                JobScheduler scheduler = getSystemService(JobScheduler.class);
                scheduler = getSystemService(JobScheduler.class);
                scheduler.cancelAll();
            }

            aufnahmestartbutton.setVisibility(View.VISIBLE);
            aufnahmestoppbutton.setVisibility(View.INVISIBLE);
            standardtonbutton.setVisibility(View.INVISIBLE);
            File mFile = new File(Environment.getExternalStorageDirectory(), folder_main);

            // Same path as the one getFilename returns and onCreate checks.
            File file = new File(mFile.getAbsolutePath() + "/eigenersound.wav");

            if (file.exists()) file.delete();
            Toast.makeText(getBaseContext(), "Standard-Benachrichtigung wurde erfolgreich wiederhergestellt!", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Intent i = new Intent(MainActivity5.this, StarterService.class);
                i.putExtra("medi", "medi");
                startService(i);
            } else {
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("lat", 133);

                JobScheduler scheduler = getSystemService(JobScheduler.class);
                ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(111, component);
                builder.setMinimumLatency(100);
                builder.setOverrideDeadline(300);
                builder.setExtras(bundle);
                scheduler = getSystemService(JobScheduler.class);
                scheduler.schedule(builder.build());
            }
            Toast.makeText(getBaseContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            Intent intent6 = new Intent(MainActivity5.this, MainActivity5.class);
            startActivity(intent6);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the path of the custom sound, creating folder_main on external storage first so
     * MediaRecorder can create the file there; it does not create the file itself.
     */
    private String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory(), folder_main);

        if (!file.exists()) {
            file.mkdirs();
        }

        return (file.getAbsolutePath() + "/eigenersound.wav");
    }

    /**
     * Leaving the screen while a recording runs stops it, keeping what was captured, releases the
     * microphone and restarts the alarms like aufnahmebeenden, but without clearing the eigen
     * marker. With recorder already null nothing happens here.
     */
    @Override
    public void onPause() {
        super.onPause();
        // wenn Aufnahme stattfand...
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                aufnahmestoppbutton.setVisibility(View.INVISIBLE);
                aufnahmestartbutton.setVisibility(View.INVISIBLE);
                standardtonbutton.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Intent i = new Intent(MainActivity5.this, StarterService.class);
                    i.putExtra("medi", "medi");
                    startService(i);
                } else {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putInt("lat", 133);

                    JobScheduler scheduler = getSystemService(JobScheduler.class);
                    ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(111, component);
                    builder.setMinimumLatency(100);
                    builder.setOverrideDeadline(300);
                    builder.setExtras(bundle);
                    scheduler = getSystemService(JobScheduler.class);
                    scheduler.schedule(builder.build());
                }
            }
        } catch (Exception o) {

        }
    }

    /**
     * Rebuilds the alarms from alarm.txt: stops them, reads the file line by line and restarts
     * with the list under "counter33". If alarm.txt is missing or unreadable, the exception is
     * swallowed after the stop, so the alarms stay stopped and no message appears.
     */
    public void synch(View view) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // bisherige Alarme stoppen
                stopService(new Intent(MainActivity5.this, StarterService.class));
            } else {
                JobScheduler scheduler = getSystemService(JobScheduler.class);
                scheduler = getSystemService(JobScheduler.class);
                scheduler.cancelAll();
            }


            ArrayList<String> alarm = new ArrayList<String>();
            // Dateiverarbeitung
            FileInputStream alarminStream = openFileInput("alarm.txt");
            // Dateiverarbeitung
            InputStreamReader alarminStreamReader = new InputStreamReader(alarminStream);
            // Dateiverarbeitung
            BufferedReader aalarmReader = new BufferedReader(alarminStreamReader);
            // Variable deklarieren
            String aalarmlinie;
            // gesamte Datei soll ausgelesen werden
            while ((aalarmlinie = aalarmReader.readLine()) != null) {
                alarm.add(aalarmlinie);
            }
            // Input muss geschlossen werden
            aalarmReader.close();
            alarminStream.close();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Intent i = new Intent(MainActivity5.this, StarterService.class);
                i.putStringArrayListExtra("counter33", alarm);
                startService(i);
            } else {
                // Transient extras again, available because this branch only runs on API 26 or
                // higher.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("counter33", alarm);
                ComponentName component = new ComponentName(MainActivity5.this, MyJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(111, component);
                builder.setMinimumLatency(100);
                builder.setOverrideDeadline(300);
                builder.setTransientExtras(bundle);
                JobScheduler scheduler = getSystemService(JobScheduler.class);
                scheduler.schedule(builder.build());
            }
        } catch (Exception u) {

        }
    }

    //make the up button (arrow pointing left) in the actionbar go to the upper activity
    @Override
    public boolean onSupportNavigateUp() {
        // Routes the action-bar arrow through onBackPressed so the ZIP cleanup and the jump to
        // MainActivity apply; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

}
