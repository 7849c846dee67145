/*
 * Shows the form for a new medication alarm: a reason, up to five times of day, an optional start
 * date chosen in a popup, a repeat interval with a unit, and optional stock and single-dose values
 * for a remaining-quantity display. speichern validates the form and appends one line per filled
 * time slot to alarm.txt. It then stops StarterService or cancels all scheduled jobs, rereads the
 * whole file and hands every line to StarterService or MyJobService, depending on the Android
 * version. It also writes a per-reason "-restmenge.txt" file with stock, dose and remarks. tag,
 * monat and jahr hold "TT"/"MM"/"JJJJ" until the popup sets them, and popupWindow is non-null only
 * while the popup is open, which onBackPressed and onPause rely on.
 */
package fenlalia.medikamente.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Activity state lives in the fields below; speichern reads the form fields and the date strings,
 * and the date popup writes the date strings.
 */
public class MainActivity2 extends AppCompatActivity {
    /**
     * Five hour/minute pairs: stunde/minute is the required first time, and stunde2..5/minute2..5
     * are optional further times of the same reason.
     */
    EditText stunde;EditText minute;EditText grund;EditText bemerkungen;EditText stunde2;EditText minute2;
    EditText stunde3;EditText minute3;EditText stunde4;EditText minute4;String tag;String monat;String jahr;
    FileOutputStream fileout;OutputStreamWriter outputWriter;ScrollView scroll1;DatePicker popupSpinner;
    /**
     * intervallzahl and intervallgroesse are filled by speichern just before writing, as the
     * repeat count text and the label of the checked unit radio button; both are "0" when no
     * interval applies.
     */
    PopupWindow popupWindow;Button datumbutton;EditText stunde5;EditText minute5;String intervallzahl;
    /**
     * ft1, ft2 and ft3 format a Date into its year, month and day parts; speichern uses them to
     * fill in today's date and the midnight field of each record.
     */
    String intervallgroesse;EditText intervall;SimpleDateFormat ft1 = new SimpleDateFormat("yyyy");
    SimpleDateFormat ft2 = new SimpleDateFormat("MM");SimpleDateFormat ft3 = new SimpleDateFormat("dd");
    RadioButton einheitbutton;RadioGroup einheitgruppe;EditText Boxinhalt;EditText Dosis;TextView infotext;
    private int day;private int month;private int year;
    /**
     * The same pattern parses the entered start date and time and formats the midnight value
     * stored in field 7 of each alarm.txt record.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm"); // Format der Uhrzeiten

    @Override
    protected void onCreate(Bundle savedInstanceState) { // Beim Start der Activity
        super.onCreate(savedInstanceState); // Oberste Master-Klasse starten (erforderlich)
		setContentView(R.layout.activity_main_activity2); // Layout holen

		grund = (EditText)findViewById(R.id.editText);// Variable dem Textfeld Grundfeld zuweisen
        grund.requestFocus(); // Cursor soll zu Feld Grund
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); // Tastatur zeigen
	    stunde = (EditText)findViewById(R.id.editText5);// Variablen den EditTexts zuordnen
        minute = (EditText)findViewById(R.id.editText6);
        // speichern tests for these exact strings to tell that no date was picked; they fail
        // Integer.valueOf, so the past-date check is skipped while they stand.
        tag = "TT"; // Platzhalter, solange kein Datum gewählt wurde
		monat = "MM";
		jahr = "JJJJ";
        stunde2 = (EditText)findViewById(R.id.editText4); // wie oberhalb, für 2. UZ
        minute2 = (EditText)findViewById(R.id.editText2);
        stunde3 = (EditText)findViewById(R.id.editText3);
        minute3 = (EditText)findViewById(R.id.editText9);
        stunde4 = (EditText)findViewById(R.id.editText8);
        minute4 = (EditText)findViewById(R.id.editText10);
        stunde5 = (EditText)findViewById(R.id.editText21);
        minute5 = (EditText)findViewById(R.id.editText22);
        bemerkungen =(EditText)findViewById(R.id.editText19);
        intervall =(EditText)findViewById(R.id.editText13);
        Boxinhalt =(EditText)findViewById(R.id.editText17);
        Dosis =(EditText)findViewById(R.id.editText18);
        infotext =(TextView)findViewById(R.id.textView199);
        einheitgruppe = (RadioGroup)findViewById(R.id.radioSex); // Variable für Radio-Button-Gruppe
        einheitbutton = (RadioButton)findViewById(R.id.radioButton); // Standard-Button holen
        // Preselecting a unit means getCheckedRadioButtonId in speichern has a button to read
        // unless the user clears the group.
        einheitbutton.setChecked(true); // Standard auswählen
        scroll1 = (ScrollView)findViewById(R.id.scrollview1); // Variable für ScrollView
        datumbutton = (Button)findViewById(R.id.button12); // Variable für Kalender-Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Zurück-Button in der Actionbar

    	try{
            Intent x=getIntent(); // bekomme Nachricht (= Alarmgrund) der anderen Activity
            // When the caller passed a reason, it is locked below so it matches the caller's
            // value; with no extras, getExtras() returns null, the call throws, the catch swallows
            // it and the field stays editable.
            grund.setText(x.getExtras().getString("From1")); // Nachricht auf Textfeld übertragen
            grund.setKeyListener(null); // Bearbeiten des Alarmgrundes verhindern
        } catch (Exception e)  { // Es kam keine Nachricht
    		}
 			// An empty marker file: its existence is the only record that the one-time info dialog
 			// has been shown.
 			File file = new File(getFilesDir(), "einheiteninfo.ccc"); // Einheiten-Datei suchen
			if(!file.exists()) // Datei existiert nicht, dann lege an und zeige Info einmalig
			{
                try {
                    // The file is created before the dialog is shown, so the dialog appears at
                    // most once even if the user leaves without closing it; if creation throws,
                    // the dialog is skipped.
                    file.createNewFile();
                    final Dialog dialog = new Dialog(this); // Dialog
                    dialog.setContentView(R.layout.custom); // Lade Layout custom.xml
                    dialog.setTitle(""); // Titel erzeugen
                    TextView text = (TextView)dialog.findViewById(R.id.text); // Infotext
                    text.setText("Auf der Hilfeseite (s. Menüpunkt \"Hilfe\" auf der Hauptseite) finden Sie unter dem Punkt " +
                            "\"Tipps für die Restmengenanzeige\" ausführliche Informationen, wie Sie die Restmengenanzeige " +
                            "an die unterschiedlichen Darreichungsformen an Medikamenten anpassen können.");
                    TextView text2 = (TextView)dialog.findViewById(R.id.textView35); // Überschrift
                    text2.setText("Info Restmengen");
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK); // OK-Button
                    dialogButton.setText("Infofenster schließen");
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override // OK „Beim Antippen“-Listener
                        public void onClick(View v) { // Klick auf OK
                            dialog.dismiss(); // Dialog schließen
                        }
                    });
                    dialog.show(); // Zeige Dialog
                } catch (Exception e) { // Datei konnte nicht angelegt werden, Info wird übersprungen
                }
            }
        // Limits the remarks to nine lines by restoring the text captured just before the change
        // that pushed the count past nine.
        bemerkungen.addTextChangedListener(new TextWatcher() {
            String altertext;
            public void afterTextChanged(Editable s) {
                // getLineCount counts the laid-out lines, so a long line that wraps counts as
                // several.
                if(bemerkungen.getLineCount()>9) { // Maximale Zeilenzahl
                    Toast.makeText(getBaseContext(), "Sie dürfen maximal 9 Zeilen Text eingeben!", Toast.LENGTH_LONG).show(); // Achtung
                    // This setText fires the watcher again; the new before-snapshot then holds the
                    // restored text and the count is back within the limit, so it does not loop.
                    bemerkungen.setText(altertext);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                altertext = bemerkungen.getText().toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }});

            // Opens a full-screen dialog with a bundled help page about the remaining-quantity
            // display.
            infotext.setOnClickListener(new View.OnClickListener() { // Info bei Antippen Restmengenanzeige
                    @Override
                    public void onClick(View clickedView) {
                        final Dialog dialog = new Dialog(MainActivity2.this); // Dialog
                        dialog.setContentView(R.layout.custom3); // Lade Layout custom3.xml
                        dialog.setTitle("Info Restmengenanzeige"); // Titel erzeugen
                        WebView mWebView = (WebView) dialog.findViewById(R.id.webView22);
                        mWebView.getSettings().setTextZoom(80); // Zoom
                        mWebView.loadUrl("file:///android_asset/hilfe-restmengenanzeige.html");
                        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK); // OK-Button
                        dialogButton.setText("Infofenster schließen");
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override // OK „Beim Antippen“-Listener
                            public void onClick(View v) { // Klick auf OK
                                dialog.dismiss(); // Dialog schließen
                            }
                        });
                        dialog.show(); // Zeige Dialog
                        // The window size is set after show(), copying the current attributes and
                        // only widening width and height to fill the screen.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(lp);
                    }
                });
        }

    /**
     * Validates the whole form, collecting each failed check in abbruch so that every applicable
     * message is shown. Only if all checks pass does it write the alarms and restmenge file and
     * restart the scheduler.
     */
    public void speichern(View view)// Alarm speichern
    {
    try{
        // Prüfen, ob Alarmgrund bereits existiert
        ArrayList<String> counter2 = new ArrayList<String>();// Liste, um Werte einzulesen
        FileInputStream fis2 = openFileInput("alarm.txt");// Öffne Datenbankdatei
        InputStreamReader isr2 = new InputStreamReader(fis2);// Lies Inhalt Datenbankdatei
        BufferedReader bufferedReader2 = new BufferedReader(isr2);// Lies Inhalt Datenbankdatei
        String counterstring2;// Aktuelle Zeile der Datei
        while ((counterstring2 = bufferedReader2.readLine()) != null) {// Fülle Liste mit Zeilen der Datei
            // Keeps only field 0 of each record, the reason plus " Uhrzeit N", for the duplicate
            // check below.
            counter2.add(counterstring2.split(Pattern.quote("+++"))[0]);
        }
        bufferedReader2.close();fis2.close();boolean abbruch = false;
        for (int i = 0; i< counter2.size(); i++){
            // Each entry already holds only field 0, so this split returns the entry unchanged in
            // teile[0].
            String[] teile = counter2.get(i).toString().split(Pattern.quote("+++"));String grundname ="";
            grundname = teile[0];
            // Strips the " Uhrzeit N" suffix so that only the bare reason is compared. The minus
            // one also drops the space before "Uhrzeit", so "Aspirin Uhrzeit 2" becomes "Aspirin".
            // The suffix is the last "Uhrzeit", so a reason containing the word keeps it.
            if (teile[0].lastIndexOf("Uhrzeit") > 0){
                int posi = teile[0].lastIndexOf("Uhrzeit");
                grundname = teile[0].substring(0,posi-1);
            }
            // Exact, case-sensitive comparison; a reason that differs only in case or spacing
            // counts as new.
            if (grund.getText().toString().equals(grundname)) {
                Toast.makeText(getBaseContext(), "Diesen Alarmgrund gibt es bereits, bitte wählen Sie einen anderen Namen dafür!", Toast.LENGTH_SHORT).show();
                abbruch = true;
            }
        }
        // The remaining-quantity values are accepted only in pairs: both empty or both filled.
        // Exactly one filled blocks the save.
        if (Boxinhalt.getText().toString().matches("") && !Dosis.getText().toString().matches("") ||
                !Boxinhalt.getText().toString().matches("") && Dosis.getText().toString().matches("")){
        Toast.makeText(getBaseContext(), "Um die Restmengenanzeige zu aktivieren, müssen Sie sowohl das Feld \"Medikamentenvorrat\" als auch das Feld \"Einzeldosis\" ausfüllen!", Toast.LENGTH_LONG).show();
            abbruch = true;
        }
        // Each alarm is one line in alarm.txt and is read back with readLine, so a line break in
        // the reason would split its record in two.
        if (grund.getText().toString().contains("\n") || grund.getText().toString().contains("\r")) {
            Toast.makeText(getBaseContext(), "Bitte alle Zeilenumbrüche entfernen!", Toast.LENGTH_SHORT).show();
            abbruch = true;
        }
        // fehler1 becomes 1 if any date part or the first hour or minute is not an integer, and
        // then the past-date check is skipped.
        int fehler1=0;try{Integer.valueOf(tag).intValue();Integer.valueOf(monat).intValue();Integer.valueOf(jahr).intValue();
        Integer.valueOf(stunde.getText().toString()).intValue();Integer.valueOf(minute.getText().toString()).intValue();} catch (Exception e){fehler1=1;}
        if (fehler1 == 0) {
            Date x = sdf.parse(tag + "." + monat + "." + jahr + " - " + stunde.getText().toString() + ":" + minute.getText().toString()); // Datum 1
            Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
            // The limit is the current moment minus one day in CET. Example: with now at 10:00, a
            // start of yesterday 08:00 lies before yesterday 10:00 and is rejected, while
            // yesterday 12:00 passes.
            calendar.add(Calendar.DATE, -1);
            if (x.compareTo(calendar.getTime()) < 0) {
                Toast.makeText(getBaseContext(), "Hinweis: Mindestens ein Termin liegt vor dem heutigen Tag!", Toast.LENGTH_SHORT).show();
                abbruch = true;
            }
        } // Ende Datumsprüfung
        // Überprüfen ob Uhrzeiten etc. gültig
        if(abbruch == false) {
        // Each flag is 0 when its field parses as an integer and 1 otherwise; a placeholder such
        // as "HH" or an empty field gives 1.
        int fehler;try{Integer.valueOf(stunde.getText().toString()).intValue();Integer.valueOf(minute.getText().toString()).intValue(); fehler = 0;}catch (Exception e) {fehler = 1;}
        int fehler1b;try{Integer.valueOf(stunde2.getText().toString()).intValue();fehler1b = 0;}catch (Exception e) {fehler1b = 1;}
        int fehler1c;try{Integer.valueOf(minute2.getText().toString()).intValue();fehler1c = 0;}catch (Exception e) {fehler1c = 1;}
        int fehler1d;try{Integer.valueOf(stunde3.getText().toString()).intValue();fehler1d = 0;}catch (Exception e) {fehler1d = 1;}
        int fehler1e;try{Integer.valueOf(minute3.getText().toString()).intValue();fehler1e = 0;}catch (Exception e) {fehler1e = 1;}
        int fehler1f;try{Integer.valueOf(stunde4.getText().toString()).intValue();fehler1f = 0;}catch (Exception e) {fehler1f = 1;}
        int fehler1g;try{Integer.valueOf(minute4.getText().toString()).intValue();fehler1g = 0;}catch (Exception e) {fehler1g = 1;}
        int fehler1h;try{Integer.valueOf(stunde5.getText().toString()).intValue();fehler1h = 0;}catch (Exception e) {fehler1h = 1;}
        int fehler1i;try{Integer.valueOf(minute5.getText().toString()).intValue();fehler1i = 0;}catch (Exception e) {fehler1i = 1;}
        int uhrzeit1; int uhrzeit2;int uhrzeit3; int uhrzeit4; int uhrzeit5; int uhrzeit6; int uhrzeit7; int uhrzeit8; int uhrzeit9; int uhrzeit10;
        // The reason must be non-empty and the first time must be numeric; slots 2 to 5 are
        // optional.
        if (grund.getText().toString().matches("") || fehler == 1) {
            Toast.makeText(getBaseContext(), "Sie müssen einen Alarmgrund und eine gültige Uhrzeit angeben.", Toast.LENGTH_SHORT).show();
        } else {
        uhrzeit1 = Integer.valueOf(stunde.getText().toString().trim());
        uhrzeit2 = Integer.valueOf(minute.getText().toString().trim());
        // Slots that do not parse are set to 0 so they pass the range check below; whether they
        // are written is decided later by the same flags.
        if (fehler1b == 0 && stunde2.getText().toString().matches("HH") == false) {uhrzeit3 = Integer.valueOf(stunde2.getText().toString().trim());} else {uhrzeit3 =0;}
        if (fehler1c == 0 && minute2.getText().toString().matches("mm") == false) {uhrzeit4 = Integer.valueOf(minute2.getText().toString().trim());} else { uhrzeit4 =0;}
            // If only one of hour and minute parses, the hour is forced to 100 so the range check
            // fails. Example: "8" with "mm" gives fehler1b 0, fehler1c 1, uhrzeit3 100, and the
            // invalid-time message.
            if (fehler1b != fehler1c){uhrzeit3 = 100;} // Nur Stunde oder nur Minute angegeben: ungültig
        if (fehler1d == 0 && stunde3.getText().toString().matches("HH") == false) {uhrzeit5 = Integer.valueOf(stunde3.getText().toString().trim());} else { uhrzeit5 =0;}
        if (fehler1e == 0 && minute3.getText().toString().matches("mm") == false) {uhrzeit6 = Integer.valueOf(minute3.getText().toString().trim());} else { uhrzeit6 =0;}
            if (fehler1d != fehler1e){uhrzeit5 = 100;}
        if (fehler1f == 0 && stunde4.getText().toString().matches("HH") == false) {uhrzeit7 = Integer.valueOf(stunde4.getText().toString().trim());} else { uhrzeit7 =0;}
        if (fehler1g == 0 && minute4.getText().toString().matches("mm") == false) {uhrzeit8 = Integer.valueOf(minute4.getText().toString().trim());} else { uhrzeit8 =0;}
            if (fehler1f != fehler1g){uhrzeit7 = 100;}
        if (fehler1h == 0 && stunde5.getText().toString().matches("HH") == false) {uhrzeit9 = Integer.valueOf(stunde5.getText().toString().trim());} else { uhrzeit9 =0;}
        if (fehler1i == 0 && minute5.getText().toString().matches("mm") == false) {uhrzeit10 = Integer.valueOf(minute5.getText().toString().trim());} else { uhrzeit10 =0;}
            if (fehler1h != fehler1i){uhrzeit9 = 100;}
            // Hours must be below 24 and minutes below 60 in every slot; one bad slot blocks the
            // whole save.
            if (uhrzeit1 < 24 && uhrzeit2 < 60 && uhrzeit3 < 24 && uhrzeit4 < 60 && uhrzeit5 < 24 && uhrzeit6 < 60
                    && uhrzeit7 < 24 && uhrzeit8 < 60 && uhrzeit9 < 24 && uhrzeit10 < 60){
                intervallzahl = "0"; intervallgroesse = "0";
                // An interval text of exactly "0" keeps both interval fields at "0"; any other
                // text, including empty, is stored as the count together with the checked unit
                // label.
                if (intervall.getText().toString().matches("0") == false) {
                    intervallzahl = intervall.getText().toString();
                    einheitbutton = (RadioButton) findViewById(einheitgruppe.getCheckedRadioButtonId());
                    intervallgroesse = einheitbutton.getText().toString();
                    Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
                    // With an interval but no date picked, the start date becomes today in CET, as
                    // unpadded-free two-digit strings from ft1..ft3. Without an interval, the
                    // placeholders are written as they stand.
                    if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")) {
                        tag = ft3.format(calendar.getTime());
                        monat = ft2.format(calendar.getTime());
                        jahr = ft1.format(calendar.getTime());
                    }
                }
                // Up to API 25 alarms are handled by StarterService, from API 26 on by
                // JobScheduler; the running one is stopped before the file changes and is
                // restarted with the full list below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    stopService(new Intent(this, StarterService.class));
                } else {
                    JobScheduler mScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
                    mScheduler.cancelAll();
                }
                // MODE_APPEND keeps all earlier alarms; the new records go after them.
                fileout = openFileOutput("alarm.txt", MODE_APPEND); // Öffnen
                outputWriter = new OutputStreamWriter(fileout);
                // This calendar uses the device time zone, unlike the CET calendars above; it only
                // supplies today's date for midnight.
                Calendar c = Calendar.getInstance();
                String tagheute = ft3.format(c.getTime()); String monatheute = ft2.format(c.getTime()); String jahrheute = ft1.format(c.getTime()); // Heutiges Datum
                Date x2 = sdf.parse(tagheute+"."+monatheute+"."+jahrheute+" - 00:00"); // Datum 1
                // Record layout, nine fields joined by "+++": reason plus " Uhrzeit N", day,
                // month, year, hour, minute, today at "dd.MM.yyyy - 00:00", interval count,
                // interval unit. Lines end in CRLF.
                outputWriter.write(grund.getText().toString() + " Uhrzeit 1" + "+++" + tag + "+++" + monat + "+++" + jahr
                        + "+++" + stunde.getText().toString() + "+++" + minute.getText().toString() + "+++" + sdf.format(x2)+ "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");
                // Slots 2 to 5 are written only when both hour and minute parse, with the text as
                // typed, so "7" is stored without a leading zero.
                if (fehler1b == 0 && fehler1c == 0) {outputWriter.write(grund.getText().toString() + " Uhrzeit 2" + "+++" + tag + "+++" + monat + "+++" + jahr
                        + "+++" + stunde2.getText().toString() + "+++" + minute2.getText().toString() + "+++" + sdf.format(x2) + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");}
                if (fehler1d == 0 && fehler1e == 0) {outputWriter.write(grund.getText().toString() + " Uhrzeit 3" + "+++" + tag + "+++" + monat + "+++" + jahr
                        + "+++" + stunde3.getText().toString() + "+++" + minute3.getText().toString() + "+++" + sdf.format(x2) + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");}
                if (fehler1f == 0 && fehler1g == 0) {outputWriter.write(grund.getText().toString() + " Uhrzeit 4" + "+++" + tag + "+++" + monat + "+++" + jahr
                        + "+++" + stunde4.getText().toString() + "+++" + minute4.getText().toString() + "+++" + sdf.format(x2) + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");}
                if (fehler1h == 0 && fehler1i == 0) {outputWriter.write(grund.getText().toString() + " Uhrzeit 5" + "+++" + tag + "+++" + monat + "+++" + jahr
                        + "+++" + stunde5.getText().toString() + "+++" + minute5.getText().toString() + "+++" + sdf.format(x2) + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");}
                outputWriter.close();
                fileout.close();
                // Rereads every record, old and new, because the service or job is given the
                // complete list, not just the added lines.
                ArrayList<String> counter3 = new ArrayList<String>();// Liste, um Werte einzulesen
                FileInputStream fis3 = openFileInput("alarm.txt");// Öffne Datenbankdatei
                InputStreamReader isr3 = new InputStreamReader(fis3);// Lies Inhalt Datenbankdatei
                BufferedReader bufferedReader3 = new BufferedReader(isr3);// Lies Inhalt Datenbankdatei
                String counterstring3;// Aktuelle Zeile der Datei
                while ((counterstring3 = bufferedReader3.readLine()) != null) {// Fülle Liste mit Zeilen der Datei
                    counter3.add(counterstring3);}
                bufferedReader3.close();fis3.close();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Intent test = new Intent(this, StarterService.class);
                    test.putStringArrayListExtra("counter3", counter3);
                    startService(test);
                } else {Bundle myExtrasBundle = new Bundle();myExtrasBundle.putStringArrayList("counter3",counter3);
                    ComponentName serviceName = new ComponentName(this, MyJobService.class);
                    // Job id 111 is fixed; scheduling again under the same id replaces any pending
                    // job with that id.
                    JobInfo.Builder builder = new JobInfo.Builder(111, serviceName);
                    // A 100 ms minimum delay and a 300 ms deadline make the job run almost at
                    // once.
                    builder.setMinimumLatency(100); // in milliseconds
                    builder.setOverrideDeadline(300);  // in milliseconds
                    // Transient extras are not persisted by JobScheduler, so the list reaches the
                    // job only for this scheduling.
                    builder.setTransientExtras(myExtrasBundle);
                    JobScheduler mScheduler2 = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
                    mScheduler2.schedule(builder.build());}
                // The restmenge file is named after the reason with slashes and backslashes
                // removed, so the name stays a single file in the app's files directory.
                File file2 = new File(getFilesDir(), grund.getText().toString().replaceAll("/","").replaceAll("\\\\","") + "-restmenge.txt");
                // Deleting first means a reason reused after its alarms were removed starts with
                // fresh stock values.
                if (file2.exists()) { file2.delete();}
                file2.createNewFile();
                // openFileOutput takes only the bare name, which is why file2.getName() is passed
                // rather than the full path.
                fileout = openFileOutput(file2.getName(), MODE_PRIVATE);
                outputWriter = new OutputStreamWriter(fileout);
                outputWriter.write("Boxinhalt:" + Boxinhalt.getText().toString() + "\r\n"); // Mit Zeilenumbruch
                outputWriter.write("Dosis:" + Dosis.getText().toString() + "\r\n"); // Mit Zeilenumbruch
                // Line breaks in the remarks become "~~~" so the remarks stay on one line, and
                // every "ccc" is removed; no line ending follows this last entry.
                outputWriter.write("Bemerkungen:" + bemerkungen.getText().toString().replaceAll("\n", "~~~").replaceAll("ccc","")); // Ohne Zeilenumbruch...
                outputWriter.close(); // Schließen
                fileout.close(); // Schließen
                Toast.makeText(getBaseContext(), "Alarm erfolgreich gespeichert, bitte warten...", Toast.LENGTH_SHORT).show();
                // Starts a fresh instance of this screen, giving an empty form for the next alarm.
                Intent x = new Intent(this, MainActivity2.class); // Im Prinzip erneutes Laden der Activity
                startActivity(x);
            } // Ende Überprüfung Werte

            else{ // Uhrzeiten nicht gültig
                // Reached when any slot fails the range check, including a slot with only an hour
                // or only a minute.
                Toast.makeText(getBaseContext(), "Sie haben eine ungültige Uhrzeit angeben!", Toast.LENGTH_SHORT).show();
            }
        } // Ende IF Alarmgrund
        } // Ende Prüfung

        }catch (Exception e) {
            // Any exception thrown above, such as a file that cannot be opened or a date string
            // that sdf cannot parse, ends the method here with the exception text shown.
            Toast.makeText(getBaseContext(), "geht nicht!" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    static final int DATE_DIALOG_ID = 999;
    /**
     * Hides the form and shows a date picker popup over the whole window. The date strings are
     * updated on every change of the picker and again when OK is pressed.
     */
    public void zeigedatum(View view) {
        scroll1.setVisibility(View.INVISIBLE);
        LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup,null);
        // The anchor view for showAtLocation: the popup takes the window token of this screen.
        View customView2 = getWindow().getDecorView();
        // Stored in a field so that onBackPressed and onPause can close it; a non-null value means
        // the popup is open.
        popupWindow = new PopupWindow(customView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT); // Popup Fenster anlegen
        Button popupButtonOK = (Button) customView.findViewById(R.id.button144);
        popupSpinner = (DatePicker) customView.findViewById(R.id.datePicker3);
        final Calendar c = Calendar.getInstance();
        int jahr32 = c.get(Calendar.YEAR);
        int monat32 = c.get(Calendar.MONTH);
        int tag32 = c.get(Calendar.DAY_OF_MONTH);
        // The picker starts at today's date in the device time zone.
        popupSpinner.init(jahr32, monat32, tag32, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth)
            {tag = String.valueOf(dayOfMonth); monat = String.valueOf(monthOfYear+1);
                jahr = String.valueOf(year); datumbutton.setText("Ausgewähltes Datum: "+tag+"."+monat+"."+jahr);}
        });
        popupButtonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Nulling the field after dismiss tells onBackPressed and onPause that no popup is
                // open.
                popupWindow.dismiss();
                popupWindow = null;
                scroll1.setVisibility(View.VISIBLE);
                // Reading the picker again on OK sets the date even if the user never changed it,
                // so the initial date is accepted as well.
                tag = String.valueOf(popupSpinner.getDayOfMonth()); // Tag
                monat = String.valueOf(popupSpinner.getMonth()+1); // Monat
                jahr = String.valueOf(popupSpinner.getYear()); // Jahr
                datumbutton.setText("Ausgewähltes Datum: "+tag+"."+monat+"."+jahr);
            }
        });
        popupWindow.showAtLocation(customView2, Gravity.CENTER,0,0);
        stunde.requestFocus(); // Cursor soll zu Feld Stunde
    }

    @Override
    public void onBackPressed() { // Zurück-Taste gedrückt
    // With the popup open, Back only closes it and shows the form again.
    if (popupWindow != null){
        popupWindow.dismiss();
        popupWindow = null;
        scroll1.setVisibility(View.VISIBLE);
    } else {
        // Leaves at once only when every time field holds exactly its placeholder and the reason
        // is empty; any other content asks for confirmation first.
        if (stunde.getText().toString().matches("HH") && minute.getText().toString().matches("mm") && stunde2.getText().toString().matches("HH")
                && minute2.getText().toString().matches("mm") && stunde3.getText().toString().matches("HH") && minute3.getText().toString().matches("mm")
                && stunde4.getText().toString().matches("HH") && minute4.getText().toString().matches("mm") && stunde5.getText().toString().matches("HH")
                && minute5.getText().toString().matches("mm") && grund.getText().toString().matches("")) {
            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            AlertDialog.Builder alertRueckfrage = new AlertDialog.Builder(this);
            String message = "Wirklich ohne Speichern weiter und geänderte Daten verwerfen?";
            alertRueckfrage.setTitle("Achtung:");
            alertRueckfrage.setMessage(message);
            alertRueckfrage.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // A reason containing ".jpg" is treated as the name of a file in the app's
                        // files directory, and that file is deleted before leaving.
                        if (grund.getText().toString().contains(".jpg")) {
                            File file2 = new File(getFilesDir().getAbsolutePath() + "/" + grund.getText().toString()); // Datei
                            if (file2.exists()) {
                                file2.delete();
                            }
                        }
                    } catch (Exception e) { // Datei existiert nicht, also wurde auch kein Foto gemacht
                    }
                    Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            });
            // "Nein" just closes the dialog and keeps the form.
            alertRueckfrage.setNegativeButton("Nein", null);
            alertRueckfrage.show();
        }
    }
    }

    @Override
    public void onPause() {
    super.onPause();
        if (popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
            scroll1.setVisibility(View.VISIBLE);
        }
    }

    public void foto(View view) { // Button zum Foto aufnehmen
        // LOLLIPOP is API 21, so the photo screen opens only from API 22, Android 5.1, on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(getApplicationContext(), "Die Foto-Funktion ist leider erst ab Android 5.1 oder höher verfügbar!", Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, Main9Activity.class)); // geht zur Foto-Activity...
            // This screen is finished, so anything typed in the form is lost when the photo screen
            // opens.
            finish(); // ...und beendet diese Activity
        }
    }

    /**
     * Sends the action bar's Up button through onBackPressed, so it gets the same popup handling
     * and discard prompt; returning true marks the event as handled.
     */
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    }
