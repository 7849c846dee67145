/*
 * Lets the user pick one stored medication alarm and edit it. onCreate reads alarm.txt, where each
 * line is one "+++"-separated reminder time, and collapses the lines into a sorted list of alarm
 * base names. It either shows that list or, when started with the "From1" extra, opens that
 * alarm's form at once through aendere. aendere fills the form from the matching lines and from
 * the alarm's "-restmenge.txt" file, then snapshots every loaded value into the fields ending in
 * alt, which onBackPressed compares to decide whether leaving needs a confirmation. zeigedatum and
 * nullen set or clear the shared tag, monat and jahr fields, where "TT", "MM" and "JJJJ" mean no
 * due date. button5click validates the form, rewrites alarm.txt with the other alarms' lines plus
 * one line per filled time slot, rewrites the restmenge file and hands the whole file to
 * StarterService or MyJobService before opening the next screen.
 */
package fenlalia.medikamente.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Selects the mode: 0 when the screen opened as a list, 1 when onCreate found an extras Bundle
     * and took profilname from it. Saving and going back use it to choose between restarting this
     * activity, which reloads the list, and opening MainActivity.
     */
    int main;

    /**
     * Adapter over the sorted, de-duplicated base names in list. It is created only when alarm.txt
     * had at least one line.
     */
    private BaseAdapter fAdapter;
    /**
     * Shared by every write in button5click; each writer and stream is closed before the fields
     * are given the next file.
     */
    OutputStreamWriter outputWriter;
    FileOutputStream fileout;

    TextView ueber;
    TextView ueber2;
    TextView ueber33;
    TextView ueber4;
    TextView ueber5;
    TextView ueber6;
    TextView uhr1;
    TextView uhr2;
    TextView uhr3;
    TextView uhr4;
    TextView uhr5;
    /**
     * jahr, tag and monat hold the due date as text, with "JJJJ", "TT" and "MM" meaning no date.
     * Values from the picker are unpadded (month 3 is "3"), while button5click pads values it
     * takes from today ("03"), so alarm.txt can hold both forms.
     */
    String jahr;
    String jahralt;
    String tagalt;
    String monatalt;
    String tag;
    String monat;

    TextView textView43;
    TextView Bemerk;
    TextView doppel1;
    TextView doppel2;
    TextView doppel3;
    TextView doppel4;
    TextView doppel5;
    TextView infotext;

    EditText Boxinhalt;
    EditText Dosis;
    EditText bemerkungen;

    Button button5;
    Button button14;
    Button button13;

    EditText grund;
    EditText stunde;
    EditText minute;
    EditText stunde2;
    EditText minute2;
    EditText stunde3;
    EditText minute3;
    EditText stunde4;
    EditText minute4;
    EditText stunde5;
    EditText minute5;
    EditText intervall;

    RadioGroup einheitgruppe;
    DatePicker datepick;
    PopupWindow popupWindow;
    RadioButton tagebutton;
    RadioButton wochenbutton;
    RadioButton monatebutton;
    RadioButton einheitbutton;


    ScrollView scroll;
    Button datumbutton;
    ImageView image;

    /**
     * Snapshots of the form as aendere left it. onBackPressed compares the current field texts
     * against these to decide whether unsaved changes exist.
     */
    String minutealt;
    String stundealt;
    String minute2alt;
    String stunde2alt;
    String minute3alt;
    String stunde3alt;
    String minute4alt;
    String stunde4alt;
    String minute5alt;
    String stunde5alt;
    /**
     * Seventh field of the loaded record. button5click writes it back unchanged into every line it
     * produces for this alarm.
     */
    String erledigt;
    /**
     * Interval count and unit as written to alarm.txt; "0" in both means no repetition. When set
     * by button5click, intervallgroesse is the label of the checked radio button.
     */
    String intervallzahl;
    /**
     * Interval count and unit as loaded. button5click compares against them to detect an interval
     * change, and onBackPressed uses them for change detection.
     */
    String intervallalt;
    String intervallgroesse;
    String intervallgroessealt;
    /**
     * Base name of an alarm, without the " Uhrzeit N" suffix. It is also the stem of the alarm's
     * "-restmenge.txt" file.
     */
    String grundname;
    String Dosisalt;
    String Boxinhaltalt;
    /**
     * Name the alarm had when loaded. button5click drops every alarm.txt line with this base name
     * and deletes its restmenge file, so a rename replaces the old entry instead of adding a copy.
     */
    String grundalt;
    String bemerkungenalt;
    String profilname;

    ListView lv;

    /**
     * list holds each distinct base name once, for the list view. list2 holds every raw line of
     * alarm.txt in file order; aendere and button5click search it, and a save rewrites the file
     * from it.
     */
    ArrayList list;
    ArrayList list2;

    /**
     * Parses the due date and time that button5click assembles from tag, monat, jahr and the first
     * time slot.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
    /**
     * ft1, ft2 and ft3 format today's year, month and day when an interval is set on an alarm
     * without a due date. ft2 and ft3 pad to two digits.
     */
    SimpleDateFormat ft1 = new SimpleDateFormat("yyyy");
    SimpleDateFormat ft2 = new SimpleDateFormat("MM");
    SimpleDateFormat ft3 = new SimpleDateFormat("dd");


    /**
     * Binds the views, hides the edit form, loads alarm.txt and shows either the alarm list or, in
     * direct mode, the form for profilname.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity3);
        main = 0;

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // getExtras returns null when the intent carries no extras. The resulting exception is
        // swallowed and main stays 0, so the list mode is used.
        try {
            Bundle extras = getIntent().getExtras();
            profilname = extras.getString("From1");
            main = 1;
        } catch (Exception e) {
        }


        lv = (ListView) findViewById(R.id.listView3);
        // The screen starts without a due date; aendere and the date popup replace these
        // placeholders.
        tag = "TT";
        monat = "MM";
        jahr = "JJJJ";

        ueber = (TextView) findViewById(R.id.textView11);
        ueber2 = (TextView) findViewById(R.id.textView12);
        ueber33 = (TextView) findViewById(R.id.textView33);
        ueber4 = (TextView) findViewById(R.id.textView20);
        ueber5 = (TextView) findViewById(R.id.textView6);
        ueber6 = (TextView) findViewById(R.id.textView13);
        Bemerk= (TextView) findViewById(R.id.textView32);

        uhr1= (TextView) findViewById(R.id.textView17);
        uhr2= (TextView) findViewById(R.id.textView47);
        uhr3= (TextView) findViewById(R.id.textView49);
        uhr4= (TextView) findViewById(R.id.textView51);
        uhr5= (TextView) findViewById(R.id.textView53);

        infotext = (TextView) findViewById(R.id.textView122);

        textView43 = (TextView) findViewById(R.id.textView43);
        bemerkungen = (EditText) findViewById(R.id.editText20);
        // The form widgets start hidden and aendere reveals them once an alarm is chosen.
        bemerkungen.setVisibility(View.INVISIBLE);
        Bemerk.setVisibility(View.INVISIBLE);

        doppel1 = (TextView) findViewById(R.id.textView30);
        doppel2 = (TextView) findViewById(R.id.textView48);
        doppel3 = (TextView) findViewById(R.id.textView50);
        doppel4 = (TextView) findViewById(R.id.textView52);
        doppel5 = (TextView) findViewById(R.id.textView54);

        image = (ImageView) findViewById(R.id.bildfrage2);

        grund = (EditText) findViewById(R.id.editText7);
        Boxinhalt = (EditText) findViewById(R.id.editText15);
        Dosis= (EditText) findViewById(R.id.editText16);

        stunde = (EditText) findViewById(R.id.editText11);
        minute = (EditText) findViewById(R.id.editText12);
        stunde2 = (EditText) findViewById(R.id.editText23);
        minute2 = (EditText) findViewById(R.id.editText24);
        stunde3 = (EditText) findViewById(R.id.editText25);
        minute3 = (EditText) findViewById(R.id.editText26);
        stunde4 = (EditText) findViewById(R.id.editText27);
        minute4 = (EditText) findViewById(R.id.editText28);
        stunde5 = (EditText) findViewById(R.id.editText29);
        minute5 = (EditText) findViewById(R.id.editText30);


        intervall = (EditText) findViewById(R.id.editText14);


        button5 = (Button) findViewById(R.id.button5);
        button14 = (Button) findViewById(R.id.button14);
        button13 = (Button) findViewById(R.id.button13);

        einheitgruppe = (RadioGroup) findViewById(R.id.radioSex1);
        tagebutton = (RadioButton) findViewById(R.id.radioButton4);
        wochenbutton = (RadioButton) findViewById(R.id.radioButton5);
        monatebutton = (RadioButton) findViewById(R.id.radioButton6);


        datepick = (DatePicker) findViewById(R.id.datePicker);

        scroll = (ScrollView) findViewById(R.id.scrollview1);
        scroll.setVisibility(View.INVISIBLE);

        datumbutton = (Button) findViewById(R.id.button13);

        ueber5.setVisibility(View.INVISIBLE);
        ueber6.setVisibility(View.INVISIBLE);

        Boxinhalt.setVisibility(View.INVISIBLE);
        Dosis.setVisibility(View.INVISIBLE);


        // A height of 0 collapses the inline date picker and, below it, button14. zeigedatum's
        // confirm button and aendere give button14 a WRAP_CONTENT height when a date exists, and
        // nullen collapses both again.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp2.addRule(RelativeLayout.BELOW, button13.getId());
        lp2.setMargins(0, 10, 0, 0);
        datepick.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp22.addRule(RelativeLayout.BELOW, datepick.getId());
        lp22.setMargins(0, 10, 0, 0);
        button14.setLayoutParams(lp22);

        list = new ArrayList();
        list2 = new ArrayList();
        // Counts raw lines of alarm.txt, not distinct alarms: an alarm with three times adds 3.
        int anzahl = 0;

        try {

            // Opens the help page from the app's assets in a WebView dialog. The window attributes
            // are changed after show() so that the dialog fills the screen.
            infotext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final Dialog dialog2 = new Dialog(MainActivity3.this);
                    dialog2.setContentView(R.layout.custom3);
                    dialog2.setTitle("Info Restmengenanzeige");
                    WebView wv = (WebView) dialog2.findViewById(R.id.webView22);
                    wv.getSettings().setTextZoom(80);
                    wv.loadUrl("file:///android_asset/hilfe-restmengenanzeige.html");
                    Button but = (Button) dialog2.findViewById(R.id.dialogButtonOK);
                    but.setText("Infofenster schließen");
                    but.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    dialog2.show();
                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

                    Window window = dialog2.getWindow();
                    wmlp.copyFrom(window.getAttributes());
                    wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
                    wmlp.height = WindowManager.LayoutParams.FILL_PARENT;

                    window.setAttributes(wmlp);
                }
            });

            // Caps the remarks at 9 lines. beforeTextChanged saves the text before each edit, and
            // afterTextChanged puts it back if the edit pushed the line count above 9.
            // getLineCount counts laid-out lines, so a long line that wraps counts more than once.
            // The restoring setText runs this watcher again, but the restored text passes the
            // check, so it does not loop.
            bemerkungen.addTextChangedListener(new TextWatcher() {
                String altertext;

                public void afterTextChanged(Editable s) {
                    if (bemerkungen.getLineCount() > 9) {
                        Toast.makeText(getBaseContext(), "Sie dürfen maximal 9 Zeilen Text eingeben!", Toast.LENGTH_LONG).show();
                        bemerkungen.setText(altertext);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    altertext = bemerkungen.getText().toString();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) { // called when String is changing
                }
            });

            // Removes the due date through nullen, which turns the alarm into a daily one when it
            // is saved.
            button14.setOnClickListener(new View.OnClickListener() { //Datum löschen
                @Override
                public void onClick(View view) {
                    nullen();
                }

            });


            // A touch on any form field reveals button5. Returning false leaves the event to the
            // field, so it still takes focus and input. The same listener is repeated for every
            // field below.
            grund.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });


            Boxinhalt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            bemerkungen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            Dosis.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });


            stunde.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            minute.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            stunde2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            minute2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            stunde3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            minute3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            stunde4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            minute4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            stunde5.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            minute5.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });


            intervall.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            einheitgruppe.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            tagebutton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            wochenbutton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            monatebutton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    button5.setVisibility(View.VISIBLE);
                    return false;
                }
            });




            // If alarm.txt does not exist yet, openFileInput throws, the catch below logs it, and
            // anzahl stays 0.
            FileInputStream fis = openFileInput("alarm.txt");
            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader stdin = new BufferedReader(isr);
            String  l = "";

            while ((l = stdin.readLine()) != null) {
                // Pattern.quote makes split treat "+++" literally; unquoted, "+" would be a regex
                // quantifier and the pattern would be invalid.
                String[] arrEle = l.split(Pattern.quote("+++"));

                Log.i("leeese", l);
                String name = arrEle[0];
                // Strips the " Uhrzeit N" suffix together with the space before it. For "Salbe
                // Uhrzeit 2", indexOf gives 6 and substring(0, 5) leaves "Salbe". A name that
                // starts with "Uhrzeit" gives index 0 and is kept whole.
                if (name.indexOf("Uhrzeit") > 0) {
                    int i1 = name.indexOf("Uhrzeit");
                    name = name.substring(0, i1 - 1);
                }
                int gibtes = 0;
                // A base name with several time lines goes into list only once, while list2 below
                // still receives every line.
                for (int f = 0; f < list.size(); f++) {
                    if (list.get(f).equals(name)) {
                        gibtes = 1;
                    }
                }
                if (gibtes == 0) {
                    list.add(name);
                }
                list2.add(l);
                anzahl++;
            }

            stdin.close();
            fis.close();


        } catch (
                Exception e)
        {
           Log.i("kontte in main3", e.toString());
        }


        // An empty or missing file only shows a toast; the list is revealed and given an adapter
        // only when at least one line was read.
        if (anzahl == 0)
        {
            Toast.makeText(getBaseContext(), "Es wurde noch kein Alarm erstellt!", Toast.LENGTH_SHORT).show();
        }
        if (anzahl > 0) {
            TextView keineprofile= (TextView) findViewById(R.id.textView433);
            keineprofile .setVisibility(View.INVISIBLE);
            textView43 .setVisibility(View.VISIBLE);

            lv.setVisibility(View.VISIBLE);


            // Only list is sorted, case-insensitively, for display. list2 keeps file order, which
            // button5click relies on when it rewrites the other alarms' lines.
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
            fAdapter = new CarListAdapter1(this, list);
            // Verknüpfen des Adapters mit der ListView
            lv.setAdapter(fAdapter);

            // Abfangen der Klicks auf Einträge
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // profilname is taken from the row's text, not from the list index. aendere() uses
                    // this name to find the alarm's lines.
                    profilname = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
                    // Text in einem Dialog anzeigen
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity3.this);
                    builder.setTitle("Achtung:");
                    builder.setMessage("Diesen Alarm: \"" + profilname + "\" wirklich ansehen/bearbeiten?");

                    // aendere is run only after the user confirms, so a tap by mistake leaves the
                    // list showing.
                    builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            aendere();
                        }
                    });
                    builder.setNegativeButton("Nein", null);
                    builder.show();
                }
            });
        }

        // In direct mode the list is skipped and the form opens for the name taken from the extra.
        if (main == 1) {
            aendere();
        }
    }


    /**
     * Shows a DatePicker in a popup anchored to the tapped view. It reassigns datepick to the
     * popup's picker, so later reads of datepick go to that picker. Both branches install the same
     * listener, which copies every change of the picker into tag, monat and jahr and reveals
     * button5. They differ only in the start date.
     */
    public void zeigedatum(View view) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup, null);
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);

        Button but = layout.findViewById(R.id.button144);

        datepick = layout.findViewById(R.id.datePicker3);
        // With no date set yet, the picker starts on today; the date fields keep their placeholders
        // until a date is picked or confirmed. DatePicker months are 0-based: the stored month is
        // Calendar.MONTH + 1, so March is stored as "3".
        if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")) {

            Calendar cal = Calendar.getInstance();

            datepick.init(
                    cal.get(Calendar.YEAR), // Initial year selection
                    cal.get(Calendar.MONTH), // Initial month selection
                    cal.get(Calendar.DAY_OF_MONTH), // Initial day selection
                    new DatePicker.OnDateChangedListener()
                    {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day)
                        {
                            tag = String.valueOf(day);
                            monat = String.valueOf(month+1);
                            jahr = String.valueOf(year);
                            button5.setVisibility(View.VISIBLE);

                        }
                    });
        }
        else
        {

            // A stored date opens the picker on that date. Subtracting 1 converts the stored
            // 1-based month to the picker's 0-based one, so monat "3" opens on picker month 2.
            datepick.init(
                    Integer.parseInt(jahr), // Initial year selection
                    Integer.parseInt(monat) -1, // Initial month selection
                    Integer.parseInt(tag), // Initial day selection
                    new DatePicker.OnDateChangedListener()
                    {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day)
                        {
                            tag = String.valueOf(day);
                            monat = String.valueOf(month+1);
                            jahr = String.valueOf(year);
                            button5.setVisibility(View.VISIBLE);

                        }
                    });
        }



        // Hides the form while the popup is open. The confirm button, onBackPressed and onPause
        // each show it again.
        scroll.setVisibility(View.INVISIBLE);

        // The confirm button reads the picker once more, so the date is taken even when it was
        // confirmed without scrolling.
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gives button14 a normal height below the date button so that the date can be
                // cleared again.
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                lp2.addRule(RelativeLayout.BELOW, datumbutton.getId());
                lp2.setMargins(0, 10, 0, 0);
                button14.setLayoutParams(lp2);
                datumbutton.setText("Fälligkeitsdatum ändern (optional)");
                popupWindow.dismiss();
                // A null popupWindow is how onBackPressed and onPause tell that no popup is open.
                popupWindow = null;
                scroll.setVisibility(View.VISIBLE);
                tag = String.valueOf(datepick.getDayOfMonth());
                monat = String.valueOf(datepick.getMonth() + 1);
                jahr = String.valueOf(datepick.getYear());

                // Shows the chosen date unpadded, as in "5.3." followed by the year, in the form
                // the picker delivered it.
                ueber2.setText("Ausgewähltes Datum: " + tag + "." + monat + "." + jahr);
                button5.setVisibility(View.VISIBLE);

                stunde.requestFocus();

            }
        });


        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }



    /**
     * Switches the screen from the list to the edit form and fills the form with the alarm named
     * by profilname. It loads the stock and remarks file, the date, the interval and up to five times. At
     * the end it records the original values used for change detection. Any exception is shown as
     * a toast.
     */
    public void aendere()
    {

        try {
            // Hides the list and reveals the form. lv being INVISIBLE is the sign onBackPressed
            // uses to know the form is showing.
            textView43 .setVisibility(View.INVISIBLE);
            ueber5.setVisibility(View.VISIBLE);
            ueber6.setVisibility(View.VISIBLE);
            Boxinhalt.setVisibility(View.VISIBLE);
            bemerkungen.setVisibility(View.VISIBLE);
            Bemerk .setVisibility(View.VISIBLE);
            Dosis.setVisibility(View.VISIBLE);
            lv.setVisibility(View.INVISIBLE);
            scroll.setVisibility(View.VISIBLE);
            ueber33.setVisibility(View.INVISIBLE);
            grund.setVisibility(View.VISIBLE);
            stunde.setVisibility(View.VISIBLE);
            minute.setVisibility(View.VISIBLE);
            stunde2.setVisibility(View.VISIBLE);
            minute2.setVisibility(View.VISIBLE);
            stunde3.setVisibility(View.VISIBLE);
            minute3.setVisibility(View.VISIBLE);
            stunde4.setVisibility(View.VISIBLE);
            minute4.setVisibility(View.VISIBLE);
            stunde5.setVisibility(View.VISIBLE);
            minute5.setVisibility(View.VISIBLE);
            intervall.setVisibility(View.VISIBLE);
            einheitgruppe.setVisibility(View.VISIBLE);
            ueber.setVisibility(View.VISIBLE);
            ueber2.setVisibility(View.VISIBLE);
            ueber4.setVisibility(View.VISIBLE);

            doppel1.setVisibility(View.VISIBLE);
            doppel2.setVisibility(View.VISIBLE);
            doppel3.setVisibility(View.VISIBLE);
            doppel4.setVisibility(View.VISIBLE);
            doppel5.setVisibility(View.VISIBLE);

            uhr1.setVisibility(View.VISIBLE);
            uhr2.setVisibility(View.VISIBLE);
            uhr3.setVisibility(View.VISIBLE);
            uhr4.setVisibility(View.VISIBLE);
            uhr5.setVisibility(View.VISIBLE);


            datumbutton.setVisibility(View.VISIBLE);

            // The inline picker stays hidden; dates are chosen through the popup in zeigedatum.
            datepick.setVisibility(View.INVISIBLE);
            // grundname is the alarm name without the " Uhrzeit N" suffix. It is used both to find the
            // restmenge file and to match the lines in list2.
            grundname = profilname;
            if (grundname.indexOf("Uhrzeit") > 0) {
                int i = grundname.indexOf("Uhrzeit");
                grundname = grundname.substring(0, i - 1);
            }

            // Slashes and backslashes are removed so that the name stays a single file name: "A/B"
            // maps to "AB-restmenge.txt". button5click builds the same name when it deletes and
            // rewrites this file.
            File file = new File(getFilesDir(), grundname.replaceAll("/", "").replaceAll("\\\\", "") + "-restmenge.txt"); // RestmengenZwischenspeicher
            System.out.println("Restmenge" + file.length());
            if (file.exists()) {

                FileInputStream fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String datarestmenge;
                while ((datarestmenge = br.readLine()) != null) {

                    // Each value follows its label at the start of the line, so the label's length
                    // is cut off: 10 characters for "Boxinhalt:", 6 for "Dosis:" and 12 for
                    // "Bemerkungen:".
                    if (datarestmenge.contains("Boxinhalt:")) {
                        int y = datarestmenge.length();

                        Boxinhalt.setText(datarestmenge.substring(10, y));
                    }
                    if (datarestmenge.contains("Dosis:")) {
                        int y = datarestmenge.length();

                        Dosis.setText(datarestmenge.substring(6, y));
                    }
                    if (datarestmenge.contains("Bemerkungen:")) {
                        int y = datarestmenge.length();

                        // button5click stores the remarks on one line with line breaks encoded as
                        // "~~~"; this turns them back into line breaks and removes any "ccc".
                        bemerkungen.setText(datarestmenge.substring(12, y).replaceAll("~~~", "\n").replaceAll("ccc", ""));
                    }


                }

                in.close();
            } else {
                // Without a restmenge file all three fields start empty, which the both-or-neither
                // check in button5click accepts.
                Boxinhalt.setText("");
                Dosis.setText("");
                bemerkungen.setText("");

            }


            // Felder: Name, Tag, Monat, Jahr, Stunde, Minute, erledigt, Intervall, Intervalleinheit
            for (int i = 0; i < list2.size(); i++) {
                String arrEl = (String) list2.get(i);

                String[] arrEle = arrEl.split(Pattern.quote("+++"));

                String name=arrEle[0];
                if (arrEle[0].indexOf("Uhrzeit") > 0) {
                    int stelle = arrEle[0].indexOf("Uhrzeit");
                    name = arrEle[0].substring(0, stelle-1);
                }

                // An alarm has one matching line per time slot. Each pass sets the same name, date
                // and interval fields again, so the values of the last matching line are the ones
                // that stay.
                if (name.equals(grundname))
                {

                    if (arrEle[0].toString().length() > 0)
                    {
                        int f = arrEle[0].indexOf("Uhrzeit");
                        grundalt = grundname;
                        grund.setText(grundalt);
                        // A name containing ".jpg" marks a photo alarm. The name field becomes
                        // read-only through a null key listener, and the photo is loaded from the
                        // app's files directory and shown 300 px high below it. The file name runs
                        // up to and including the last "jpg": for "bild.jpg", lastIndexOf gives 5
                        // and substring(0, 8) keeps "bild.jpg".
                        if (grundalt.contains(".jpg")) {
                            grund.setKeyListener(null);
                            RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    300
                            );
                            lp2.addRule(RelativeLayout.BELOW, grund.getId());
                            image.setLayoutParams(lp2);
                            image.setVisibility(View.VISIBLE);

                            int jpgposition = grundalt.lastIndexOf("jpg");
                            String fotoname = grundalt.substring(0,jpgposition+3);
                            File fotodatei = new File(getFilesDir().getAbsolutePath() + "/"+fotoname);
                            FileInputStream in = new FileInputStream(fotodatei);
                            Drawable d = Drawable.createFromStream(in, null);
                            image.setImageDrawable(d);
                            in.close();
                        }
                    }
                    // Indexes 1 to 8 need all nine fields. Lines written by button5click end in
                    // intervallgroesse, "0" or a button label, so split does not drop trailing
                    // fields from them. Empty date fields become placeholders.
                    if (arrEle[1].toString().length() > 0)
                    {
                        tag = arrEle[1];
                    } else {
                        tag = "TT";
                    }
                    if (arrEle[2].toString().length() > 0) {
                        monat = arrEle[2];
                    } else {
                        monat = "MM";
                    }
                    if (arrEle[3].toString().length() > 0) {
                        jahr = arrEle[3];
                    } else {
                        jahr = "JJJJ";
                    }
                    if (arrEle[6].toString().length() > 0) {
                        erledigt = arrEle[6];
                    } else {
                        erledigt = "";
                    }
                    // An empty interval counts as "0", the value button5click reads as no
                    // repetition.
                    if (arrEle[7].toString().length() > 0) {
                        intervall.setText(arrEle[7]);
                    } else {
                        intervall.setText("0");
                    }
                    if (arrEle[8].toString().length() > 0) {
                        intervallgroesse = arrEle[8];
                    } else {
                        intervallgroesse = "0";
                    }
                    // Snapshot of the loaded date and interval, taken before the user can change
                    // anything.
                    tagalt = tag;
                    monatalt = monat;
                    jahralt = jahr;
                    intervallalt = intervall.getText().toString();
                    intervallgroessealt = intervallgroesse;
                    // button5click stores the checked button's label as the unit, so the matching
                    // label's button is checked here. "0" checks none.
                    if (intervallgroesse.equals("Tage")) {
                        tagebutton.setChecked(true);
                    }

                    if (intervallgroesse.equals("Wochen")) {
                        wochenbutton.setChecked(true);
                    }
                    if (intervallgroesse.equals("Monate")) {
                        monatebutton.setChecked(true);
                    }
                    // One missing date part is enough to treat the alarm as a daily one.
                    if (tag.equals("TT") || monat.equals("MM") || jahr.equals("JJJJ")) {
                        ueber2.setText("Terminart: täglich fälliger Termin");
                        datumbutton.setText("Fälligkeitsdatum festlegen (optional)");
                    }
                    else {


                        ueber2.setText("Nächstes Fälligkeitsdatum: " + tag + "." + monat + "." + jahr);
                        datumbutton.setText("Fälligkeitsdatum ändern (optional)");
                        // With a date present, button14 gets a normal height so that the date can
                        // be removed.
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                        lp2.addRule(RelativeLayout.BELOW, datepick.getId());
                        lp2.setMargins(0, 10, 0, 0);
                        button14.setLayoutParams(lp2);

                    }
                }
            }

            // Each slot loop looks for the exact name "grundalt Uhrzeit N". A slot without such a
            // line keeps empty fields, which button5click later marks as unused.
            String vergl = grundalt + " " + "Uhrzeit 1";
            for (int i = 0; i < list2.size(); i++) {
                String arrEl = (String) list2.get(i);
                String[] arrEle = arrEl.split(Pattern.quote("+++"));

                if (arrEle[0].equals(vergl)) {
                    if (arrEle[4].toString().length() > 0) {
                        stunde.setText(arrEle[4]);
                    }
                    if (arrEle[5].toString().length() > 0) {
                        minute.setText(arrEle[5]);
                    }

                }
            }


            String vergl2 = grundalt + " " + "Uhrzeit 2";
            for (int i = 0; i < list2.size(); i++) {
                String arrEl = (String) list2.get(i);
                String[] arrEle = arrEl.split(Pattern.quote("+++"));
                if (arrEle[0].equals(vergl2)) {
                    if (arrEle[4].toString().length() > 0) {
                        stunde2.setText(arrEle[4]);
                    }
                    if (arrEle[5].toString().length() > 0) {
                        minute2.setText(arrEle[5]);
                    }

                }
            }

            String vergl3 = grundalt + " " + "Uhrzeit 3";
            for (int i = 0; i < list2.size(); i++) {
                String arrEl = (String) list2.get(i);
                String[] arrEle = arrEl.split(Pattern.quote("+++"));

                if (arrEle[0].equals(vergl3)) {
                    if (arrEle[4].toString().length() > 0) {
                        stunde3.setText(arrEle[4]);
                    }
                    if (arrEle[5].toString().length() > 0) {
                        minute3.setText(arrEle[5]);
                    }

                }
            }

            String vergl4 = grundalt + " " + "Uhrzeit 4";
            for (int i = 0; i < list2.size(); i++) {
                String arrEl = (String) list2.get(i);
                String[] arrEle = arrEl.split(Pattern.quote("+++"));

                if (arrEle[0].equals(vergl4)) {
                    if (arrEle[4].toString().length() > 0) {
                        stunde4.setText(arrEle[4]);
                    }
                    if (arrEle[5].toString().length() > 0) {
                        minute4.setText(arrEle[5]);
                    }

                }
            }

            String vergl5 = grundalt + " " + "Uhrzeit 5";
            for (int i = 0; i < list2.size(); i++) {
                String arrEl = (String) list2.get(i);
                String[] arrEle = arrEl.split(Pattern.quote("+++"));

                if (arrEle[0].equals(vergl5)) {
                    if (arrEle[4].toString().length() > 0) {
                        stunde5.setText(arrEle[4]);
                    }
                    if (arrEle[5].toString().length() > 0) {
                        minute5.setText(arrEle[5]);
                    }

                }
            }
            boolean fehlerdatum = false;



            // The parse only tests whether all three date parts are numbers. A placeholder makes
            // it fail and leaves the inline picker uninitialised.
            try {
                int tag1 = Integer.valueOf(tag);
                int monat1 = Integer.valueOf(monat);
                int jahr1 = Integer.valueOf(jahr);


            } catch (Exception e) {
                fehlerdatum = true;

            }
            if (fehlerdatum == false) {
                // Opens the inline picker on the stored date, using the same month offset and
                // listener as zeigedatum.
                datepick.init(
                        Integer.parseInt(jahr), // Initial year selection
                        Integer.parseInt(monat) - 1, // Initial month selection
                        Integer.parseInt(tag), // Initial day selection
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int month, int day) {
                                tag = String.valueOf(day);
                                monat = String.valueOf(month + 1);
                                jahr = String.valueOf(year);
                                button5.setVisibility(View.VISIBLE);

                            }
                        });
            }
            grund.requestFocus();

            //um softkeyboard zu erzwingen
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // The snapshots are taken after every setText above, so they equal exactly what the
            // form shows, and onBackPressed sees no change until the user edits.
            minutealt = minute.getText().toString();
            stundealt = stunde.getText().toString();
            minute2alt = minute2.getText().toString();
            stunde2alt = stunde2.getText().toString();
            minute3alt = minute3.getText().toString();
            stunde3alt = stunde3.getText().toString();
            minute4alt = minute4.getText().toString();
            stunde4alt = stunde4.getText().toString();
            minute5alt = minute5.getText().toString();
            stunde5alt = stunde5.getText().toString();
            Boxinhaltalt = Boxinhalt.getText().toString();
            Dosisalt = Dosis.getText().toString();
            bemerkungenalt = bemerkungen.getText().toString();
        } catch (Exception e) {
            // Any failure while loading, such as a photo file that cannot be opened, ends the
            // method here with a toast. Fields already filled stay as they are.
            Toast.makeText(getBaseContext(), "alarm"+e.toString(), Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Validates the form and, if every check passes, replaces the alarm's lines in alarm.txt,
     * rewrites its restmenge file, restarts alarm scheduling with the new file contents and leaves
     * the screen. Each failing check shows its own toast and sets fehler. The checks keep running
     * after a failure, so several toasts can appear, and nothing is written unless fehler stays
     * false.
     */
    public void button5click(View view) {
        try {
            // An empty time field becomes "HH" or "mm". From here on, these placeholders mark a
            // slot as unused, and they are still in the fields if validation fails.
            if (stunde.getText().toString().matches("")) {
             stunde.setText("HH");
            }
            if (minute.getText().toString().matches("")) {
                minute.setText("mm");
            }
            if (stunde2.getText().toString().matches("")) {
                stunde2.setText("HH");
            }
            if (minute2.getText().toString().matches("")) {
                minute2.setText("mm");
            }
            if (stunde3.getText().toString().matches("")) {
                stunde3.setText("HH");
            }
            if (minute3.getText().toString().matches("")) {
                minute3.setText("mm");
            }
            if (stunde4.getText().toString().matches("")) {
                stunde4.setText("HH");
            }
            if (minute4.getText().toString().matches("")) {
                minute4.setText("mm");
            }
            if (stunde5.getText().toString().matches("")) {
                stunde5.setText("HH");
            }
            if (minute5.getText().toString().matches("")) {
                minute5.setText("mm");
            }


            boolean fehler = false;

            try {
                if (!tag.equals("TT") && !monat.equals("MM") && !jahr.equals("JJJJ")) {
                    int taggut = Integer.valueOf(tag);
                    int monatgut = Integer.valueOf(monat);
                    int jahrgut = Integer.valueOf(jahr);
                }


                // Time slot 1 is parsed whether or not it holds a placeholder, so "HH" or "mm"
                // there throws and sets fehler. This is what makes the first time mandatory,
                // reported by the toast below.
                int stundegut = Integer.valueOf(stunde.getText().toString());
                int minutegut = Integer.valueOf(minute.getText().toString());
                if (!stunde.getText().toString().contains("HH")) {
                    stundegut = Integer.valueOf(stunde.getText().toString());
                }
                if (!minute.getText().toString().contains("mm")) {
                    minutegut = Integer.valueOf(minute.getText().toString());
                }
               // Slots 2 to 5 are parsed only when not placeholders, so an entry such as "ab" sets
               // fehler while an empty slot passes.
               if (!stunde2.getText().toString().contains("HH")) {
                Integer.valueOf(stunde2.getText().toString());
                }
                if (!minute2.getText().toString().contains("mm")) {
                Integer.valueOf(minute2.getText().toString());
                }
                if (!stunde3.getText().toString().contains("HH")) {
                Integer.valueOf(stunde3.getText().toString());
                }
                if (!minute3.getText().toString().contains("mm")) {
                Integer.valueOf(minute3.getText().toString());
                }
                if (!stunde4.getText().toString().contains("HH")) {
                Integer.valueOf(stunde4.getText().toString());
                }
                if (!minute4.getText().toString().contains("mm")) {
                Integer.valueOf(minute4.getText().toString());
                }
                if (!stunde5.getText().toString().contains("HH")) {
                Integer.valueOf(stunde5.getText().toString());
                }
                if (!minute5.getText().toString().contains("mm")) {
                Integer.valueOf(minute5.getText().toString());
                }
            } catch (Exception e) {
                fehler = true;
            }


            if (grund.getText().toString().matches("") || fehler == true) {
                Toast.makeText(getBaseContext(), "Sie müssen einen Alarmgrund und mindestens Uhrzeit 1 angeben.", Toast.LENGTH_SHORT).show();
            } else {
                // Slot 1 defaults to 100, so a placeholder would fail the range test. Slots 2 to 5
                // default to 0, which passes, so unused slots are not range-checked. stunde2 "24"
                // gives 24 >= 24 and shows the toast, while "23" with minute2 "59" passes. A slot
                // with only one of its two fields filled passes here but is not written below.
                int stundegut = 100;
                if (!stunde.getText().toString().contains("HH"))
                {stundegut = Integer.valueOf(stunde.getText().toString().trim());}
                int minutegut = 100;
                if (!minute.getText().toString().contains("mm"))
                {minutegut = Integer.valueOf(minute.getText().toString().trim());}
                int stunde2gut = 0;
                if (!stunde2.getText().toString().contains("HH"))
                {stunde2gut = Integer.valueOf(stunde2.getText().toString().trim());}
                int minute2gut = 0;
                if (!minute2.getText().toString().contains("mm"))
                {minute2gut = Integer.valueOf(minute2.getText().toString().trim());}
                int stunde3gut = 0;
                if (!stunde3.getText().toString().contains("HH"))
                {stunde3gut = Integer.valueOf(stunde3.getText().toString().trim());}
                int minute3gut = 0;
                if (!minute3.getText().toString().contains("mm"))
                {minute3gut = Integer.valueOf(minute3.getText().toString().trim());}
                int stunde4gut = 0;
                if (!stunde4.getText().toString().contains("HH"))
                {stunde4gut = Integer.valueOf(stunde4.getText().toString().trim());}
                int minute4gut = 0;
                if (!minute4.getText().toString().contains("mm"))
                {minute4gut = Integer.valueOf(minute4.getText().toString().trim());}

                int stunde5gut = 0;
                if (!stunde5.getText().toString().contains("HH"))
                {stunde5gut = Integer.valueOf(stunde5.getText().toString().trim());}
                int minute5gut = 0;
                if (!minute5.getText().toString().contains("mm"))
                {minute5gut = Integer.valueOf(minute5.getText().toString().trim());}
                if (stundegut >= 24 || minutegut >= 60 || stunde2gut>=24
                        || minute2gut >=60 || stunde3gut>=24 || minute3gut>=60
                        || stunde4gut>=24 || minute4gut>=60 || stunde5gut>=24
                        || minute5gut>=60 ) {
                    Toast.makeText(getBaseContext(), "Sie haben entweder Uhrzeit 1 nicht angeben und/oder ungültige Werte für Uhrzeiten eingetragen!", Toast.LENGTH_SHORT).show();

                } else {



                    // The new name must not equal the base name of any line in list2, except the
                    // alarm's own old name. So keeping the name passes, and renaming onto another
                    // alarm fails.
                    String neuegrundname = grund.getText().toString();

                    for (int i = 0; i < list2.size(); i++) {
                        String arrEl = (String) list2.get(i);
                        String[] arrEle = arrEl.split(Pattern.quote("+++"));
                        String name = arrEle[0];
                        if (arrEle[0].indexOf("Uhrzeit") > 0) {
                            int h1 = arrEle[0].indexOf("Uhrzeit");
                            name = arrEle[0].substring(0, h1 - 1);
                        }
                        if (neuegrundname.equals(name) && !grundalt.equals(neuegrundname)) {
                            fehler = true;
                        }
                        Log.i("vergleichemain3", name+"#"+neuegrundname+"#"+grundalt+"#"+neuegrundname);
                    }
                    if (fehler == true) {
                        Toast.makeText(getBaseContext(), "Diesen Alarmgrund gibt es bereits, bitte wählen Sie einen anderen Namen!", Toast.LENGTH_SHORT).show();
                    }

                    int selectedId = einheitgruppe.getCheckedRadioButtonId();

                    // getCheckedRadioButtonId returns -1 when no button is checked, so any
                    // interval other than "0" needs a unit.
                    if (!intervall.getText().toString().equals("0") && selectedId < 0) {
                        Toast.makeText(getBaseContext(), "Sie müssen noch eine Einheit für den Intervall (Tage, Wochen oder Monate) eingeben!", Toast.LENGTH_SHORT).show();
                        fehler=true;
                    }

                    // alarm.txt holds one record per line, so a line break in the name would split
                    // the record.
                    if ((grund.getText().toString().contains("\n") || grund.getText().toString().contains("\r"))) {
                        Toast.makeText(getBaseContext(), "Bitte alle Zeilenumbrüche in Namen des Medikaments entfernen!", Toast.LENGTH_SHORT).show();
                        fehler = true;
                    }

                    // Stock and dose work only as a pair: both empty or both filled pass, exactly
                    // one filled fails.
                    if ((Boxinhalt.getText().toString().matches("") && !Dosis.getText().toString().matches(""))
                            || (!Boxinhalt.getText().toString().matches("") && Dosis.getText().toString().matches(""))) {
                        Toast.makeText(getBaseContext(), "Um die Restmengenanzeige zu aktivieren, müssen Sie sowohl das Feld \"Medikamentenvorrat\" als auch das Feld \"Einzeldosis\" ausfüllen!", Toast.LENGTH_LONG).show();
                        fehler = true;
                    }

                    // The text is built from unpadded values, as in "5.3." plus the year and " -
                    // 8:0". SimpleDateFormat still parses it because numeric fields accept fewer
                    // digits than the pattern shows. Only slot 1's time is used for this test.
                    if (!tag.equals("TT") && !monat.equals("MM") && !jahr.equals("JJJJ")) {
                        String termintext = tag + "."+ monat +"."+ jahr+" - "+ stunde.getText().toString() + ":" + minute.getText().toString();
                        Date termin = sdf.parse(termintext);

                        Calendar jetzt;

                        TimeZone tSchweiz = TimeZone.getTimeZone("CET");
                        // The threshold is now minus one day, so a due time up to 24 hours in the
                        // past is still accepted. Date.compareTo compares instants, so the zone of
                        // the calendar does not shift the threshold.
                        jetzt = GregorianCalendar.getInstance(tSchweiz);

                        jetzt.add(Calendar.DAY_OF_MONTH, -1);
                        if (termin.compareTo(jetzt.getTime()) < 0) {

                            Toast.makeText(getBaseContext(), "Hinweis: Mindestens ein Termin liegt vor dem heutigen Tag!", Toast.LENGTH_SHORT).show();
                            fehler = true;

                        }
                    }

                    if (fehler == false) {

                        // Pending alarm scheduling is stopped before alarm.txt is rewritten. Up to
                        // API 25 this stops StarterService; from API 26 it cancels every job this
                        // app has scheduled.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                            stopService(new Intent(this, StarterService.class));
                        }else
                        {
                            JobScheduler scheduler1;
                            scheduler1 = getSystemService(JobScheduler.class);
                            scheduler1.cancelAll();
                        }
                        // MODE_PRIVATE truncates the file. Only the lines of other alarms are
                        // written back, which removes every old line of this alarm, including
                        // slots the user has just emptied.
                        fileout = openFileOutput("alarm.txt", MODE_PRIVATE);
                        outputWriter = new OutputStreamWriter(fileout);

                        for (int z = 0; z < list2.size(); z++) {

                            String arrEl = (String) list2.get(z);
                            String[] arrEle = arrEl.split(Pattern.quote("+++"));
                            String name = arrEle[0];
                            if (arrEle[0].indexOf("Uhrzeit") > 0) {
                                int h2 = arrEle[0].indexOf("Uhrzeit");
                                name = arrEle[0].substring(0, h2 - 1);
                            }

                            if (!name.equals(grundalt)) {
                                outputWriter.write(list2.get(z).toString() + "\r\n");
                            }


                        }
                        outputWriter.close();
                        fileout.close();

                        // The edited alarm's lines are appended after the other alarms.
                        fileout = openFileOutput("alarm.txt", MODE_APPEND);

                        outputWriter = new OutputStreamWriter(fileout);

                         // Both reset to "0", so an interval field of "0" saves the alarm without
                         // repetition.
                         intervallzahl = "0";
                         intervallgroesse = "0";

                        if (!intervall.getText().toString().equals("0")) {
                            intervallzahl = intervall.getText().toString();
                            einheitbutton = (RadioButton) findViewById(einheitgruppe.getCheckedRadioButtonId());
                            intervallgroesse = einheitbutton.getText().toString();
                            // A new or changed interval on an alarm without a due date starts
                            // today. Today's date is written padded through ft1 to ft3, for
                            // example month "03".
                            if (!intervallzahl.equals(intervallalt) || !intervallgroesse.equals(intervallgroessealt))
                            {
                                Calendar jetzt;

                                TimeZone tSchweiz = TimeZone.getTimeZone("CET");
                                jetzt = GregorianCalendar.getInstance(tSchweiz);

                                if (tag.equals("TT") && monat.equals("MM") && jahr.equals("JJJJ")) {
                                    tag = ft3.format(jetzt.getTime());
                                    monat = ft2.format(jetzt.getTime());
                                    jahr = ft1.format(jetzt.getTime());
                                }
                            }
                        }


                        // A slot is written only when neither field holds a placeholder. Each line
                        // carries the shared date, erledigt and interval, so all slots of one
                        // alarm agree on them.
                        if (!stunde.getText().toString().contains("HH") && !minute.getText().toString().contains("mm")) {

                            outputWriter.write(grund.getText().toString() + " " + "Uhrzeit 1" + "+++" + tag + "+++" + monat + "+++" + jahr + "+++" + stunde.getText().toString() + "+++" + minute.getText().toString() + "+++" + erledigt + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");

                        }


                        if (!stunde2.getText().toString().contains("HH") && !minute2.getText().toString().contains("mm")) {

                            outputWriter.write(grund.getText().toString() + " " + "Uhrzeit 2" + "+++" + tag + "+++" + monat + "+++" + jahr + "+++" + stunde2.getText().toString() + "+++" + minute2.getText().toString() + "+++" + erledigt + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");

                        }


                        if (!stunde3.getText().toString().contains("HH") && !minute3.getText().toString().contains("mm")) {
                            outputWriter.write(grund.getText().toString() + " " + "Uhrzeit 3" + "+++" + tag + "+++" + monat + "+++" + jahr + "+++" + stunde3.getText().toString() + "+++" + minute3.getText().toString() + "+++" + erledigt + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");

                        }


                        if (!stunde4.getText().toString().contains("HH") && !minute4.getText().toString().contains("mm")) {
                            outputWriter.write(grund.getText().toString() + " " + "Uhrzeit 4" + "+++" + tag + "+++" + monat + "+++" + jahr + "+++" + stunde4.getText().toString() + "+++" + minute4.getText().toString() + "+++" + erledigt + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");

                        }


                        if (!stunde5.getText().toString().contains("HH") && !minute5.getText().toString().contains("mm")) {
                            outputWriter.write(grund.getText().toString() + " " + "Uhrzeit 5" + "+++" + tag + "+++" + monat + "+++" + jahr + "+++" + stunde5.getText().toString() + "+++" + minute5.getText().toString() + "+++" + erledigt + "+++" + intervallzahl + "+++" + intervallgroesse + "\r\n");
                        }






                        outputWriter.close();
                        fileout.close();


                        // The rewritten file is read back whole, so the scheduler receives every
                        // alarm, not just the edited one.
                        List<String> counter3 = new ArrayList();

                        FileInputStream fis = openFileInput("alarm.txt");
                        InputStreamReader isr = new InputStreamReader(fis);

                        BufferedReader stdin = new BufferedReader(isr);
                        String  l = "";

                        while ((l = stdin.readLine()) != null) {
                            counter3.add(l);
                        }

                        stdin.close();
                        fis.close();

                        // The branch mirrors the stop step above, so scheduling is restarted by
                        // the same mechanism that was stopped.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                            Intent starterIntent = new Intent(this, StarterService.class);
                            starterIntent.putStringArrayListExtra("counter3", (ArrayList<String>) counter3);
                            startService(starterIntent);

                        } else {
                            Bundle mBundle1 = new Bundle();
                            mBundle1.putStringArrayList("counter3", (ArrayList<String>) counter3);
                            JobInfo.Builder builder;
                            ComponentName mServiceComponent = new ComponentName(this, MyJobService.class);
                            // Job id 111 runs between 100 and 300 ms after scheduling. Transient
                            // extras are not persisted and exist only from API 26, which is the
                            // only case in which this branch runs.
                            builder = new JobInfo.Builder(111, mServiceComponent);
                            builder.setMinimumLatency(100);
                            builder.setOverrideDeadline(300);
                            builder.setTransientExtras(mBundle1);
                            JobScheduler scheduler1;
                            scheduler1 = getSystemService(JobScheduler.class);
                            scheduler1.schedule(builder.build());
                        }
                        Toast.makeText(getBaseContext(), "Der Alarm wurde erfolgreich geändert, bitte warten", Toast.LENGTH_SHORT).show();

                        // Hiding button5 again means a further save needs a new edit.
                        button5.setVisibility(View.INVISIBLE);

                        //RestmengenZwischenspeicher löschen
                        grundname = grundalt;
                        if (grundname.indexOf("Uhrzeit") > 0) {
                            int i = grundname.indexOf("Uhrzeit");
                            grundname = grundname.substring(0, i - 1);
                        }
                        File file = new File(getFilesDir(), grundname.replaceAll("/", "").replaceAll("\\\\", "") + "-restmenge.txt");
                        if (file.exists()) {
                            file.delete();
                        }

                        // The new file name is derived from the new name with the same suffix
                        // stripping and slash removal as in aendere.
                        grundname = grund.getText().toString();
                        if (grundname.indexOf("Uhrzeit") > 0) {
                            int i = grundname.indexOf("Uhrzeit");
                            grundname = grundname.substring(0, i - 1);
                        }

                        //neue bzw. erste Restmenge mit der Dosis
                        file = new File(getFilesDir(), grundname.replaceAll("/", "").replaceAll("\\\\", "") + "-restmenge.txt"); // neuer RestmengenZwischenspeicher
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        // openFileOutput writes in the same files directory that getFilesDir
                        // returned, so it opens the file just created by name.
                        fileout = openFileOutput(file.getName(), MODE_PRIVATE);
                        outputWriter = new OutputStreamWriter(fileout);
                        outputWriter.write("Boxinhalt:" + Boxinhalt.getText().toString() + "\r\n");

                        outputWriter.write("Dosis:" + Dosis.getText().toString() + "\r\n");

                        // Remarks go onto one line with line breaks encoded as "~~~" and no
                        // trailing line break, which is what aendere decodes.
                        outputWriter.write("Bemerkungen:" + bemerkungen.getText().toString().replaceAll("\n", "~~~"));

                        outputWriter.close();
                        fileout.close();
                        Log.i("anfang", "erzeuge restmenge!");


                        // The list mode restarts this activity so that the list is reloaded from
                        // the new file; direct mode goes to MainActivity.
                        if (main == 0) {
                          startActivity(new Intent(this, MainActivity3.class));
                        }
                        if (main == 1) {
                            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(this, MainActivity.class));
                        }
                    }
                }
            }
        } catch (Exception e)
        {

            // Reached by I/O errors, an unparseable date or time, or a missing unit button; the
            // form stays open with what the user entered.
            Log.i("anfang", "geht nicht!" + e.toString());
            Toast.makeText(getBaseContext(), "Problem" + e, Toast.LENGTH_LONG).show();

        }


    }


    /**
     * Back first closes an open date popup, then leaves the form, asking for confirmation only
     * when a field differs from its snapshot. From the list it goes to MainActivity.
     */
    public void onBackPressed() {
        try {
            // lv is visible only in the list, so this branch means the form is not open.
            if (lv.getVisibility() == View.VISIBLE) {
                Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity.class));

            }
            if (lv.getVisibility() == View.INVISIBLE) {
                // An open popup is closed first, and the form that zeigedatum hid is shown again;
                // a second back press is needed to leave.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    scroll.setVisibility(View.VISIBLE);

                } else {
                    // The comparison covers the five times, the name, the interval, the unit, the
                    // remarks, the stock and the dose. tag, monat and jahr are not part of it.
                    if (stunde.getText().toString().equals(stundealt) && minute.getText().toString().equals(minutealt) &&
                            stunde2.getText().toString().equals(stunde2alt) && minute2.getText().toString().equals(minute2alt) &&
                            stunde3.getText().toString().equals(stunde3alt) && minute3.getText().toString().equals(minute3alt) &&
                            stunde4.getText().toString().equals(stunde4alt) && minute4.getText().toString().equals(minute4alt) &&
                            stunde5.getText().toString().equals(stunde5alt) && minute5.getText().toString().equals(minute5alt) &&
                            grund.getText().toString().equals(grundalt) && intervall.getText().toString().equals(intervallalt) && bemerkungen.getText().toString().equals(bemerkungenalt) && intervallgroesse.equals(intervallgroessealt) && Boxinhalt.getText().toString().equals(Boxinhaltalt) && Dosis.getText().toString().equals(Dosisalt)) {
                        if (main == 0) {
                            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(this, MainActivity3.class));
                            finish();
                        }

                        if (main == 1) {
                            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        }
                    } else {
                        // Logs each differing field under a short key, such as "s1" for hour 1 and
                        // "m1" for minute 1, before asking.
                        if (!stunde.getText().toString().equals(stundealt)) {
                            Log.i("Probleeeeem", "s1");
                        }
                        if (!minute.getText().toString().equals(minutealt)) {
                            Log.i("Probleeeeem", "m1");
                        }
                        if (!stunde2.getText().toString().equals(stunde2alt)) {
                            Log.i("Probleeeeem", "s2");
                        }
                        if (!minute2.getText().toString().equals(minute2alt)) {
                            Log.i("Probleeeeem", "m2");
                        }
                        if (!stunde3.getText().toString().equals(stunde3alt)) {
                            Log.i("Probleeeeem", "s3");
                        }
                        if (!minute3.getText().toString().equals(minute3alt)) {
                            Log.i("Probleeeeem", "m3");
                        }
                        if (!stunde4.getText().toString().equals(stunde4alt)) {
                            Log.i("Probleeeeem", "s4");
                        }
                        if (!minute4.getText().toString().equals(minute4alt)) {
                            Log.i("Probleeeeem", "m4");
                        }
                        if (!stunde5.getText().toString().equals(stunde5alt)) {
                            Log.i("Probleeeeem", "s5");
                        }
                        if (!minute5.getText().toString().equals(minute5alt)) {
                            Log.i("Probleeeeem", "m5");
                        }
                        if (!grund.getText().toString().equals(grundalt)) {
                            Log.i("Probleeeeem", "gr");
                        }
                        if (!intervall.getText().toString().equals(intervallalt)) {
                            Log.i("Probleeeeem", "intervall");
                        }
                        if (!bemerkungen.getText().toString().equals(bemerkungenalt)) {
                            Log.i("Probleeeeem", "bem");
                        }
                        if (!intervallgroesse.equals(intervallgroessealt)) {
                            Log.i("Probleeeeem", "intervallgr");
                        }
                        if (!Boxinhalt.getText().toString().equals(Boxinhaltalt)) {
                            Log.i("Probleeeeem", "boxinhalt" + Boxinhalt.getText() + "+" + Boxinhaltalt);
                        }
                        if (!Dosis.getText().toString().equals(Dosisalt)) {
                            Log.i("Probleeeeem", "dosis" + Dosis.getText() + "+" + Dosisalt);
                        }


                        // "Ja" leaves without saving, with the same targets as the unchanged case;
                        // "Nein" just closes the dialog and keeps the form.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Achtung:");
                        builder.setMessage("Wirklich ohne Speichern weiter und geänderte Daten verwerfen?");

                        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                if (main == 0) {
                                    Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(MainActivity3.this, MainActivity3.class);
                                    startActivity(intent);
                                    finish();
                                }
                                if (main == 1) {
                                    Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(MainActivity3.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        });
                        builder.setNegativeButton("Nein", null);
                        builder.show();

                    }
                }
            }

        } catch (Exception e) {
            // Any exception while checking, such as unset snapshots, falls back to opening
            // MainActivity.
            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));

        }
    }

    /**
     * Resets the due date to the placeholders, which makes the alarm daily on the next save. It
     * collapses button14 and the date picker to zero height and reveals button5, since the form
     * now differs from what is stored.
     */
    public void nullen()
    {
        ueber2.setText("Terminart: täglich fälliger Termin");
        datumbutton.setText("Fälligkeitsdatum festlegen (optional)");

        tag = "TT";
        monat = "MM";
        jahr = "JJJJ";
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp2.addRule(RelativeLayout.BELOW, datumbutton.getId());
        lp2.setMargins(0, 10, 0, 0);
        button14.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp.addRule(RelativeLayout.BELOW, button13.getId());
        lp.setMargins(0, 10, 0, 0);
        datepick.setLayoutParams(lp);

        datumbutton.setVisibility(View.VISIBLE);
        button5.setVisibility(View.VISIBLE);
    }

    /**
     * A popup left open when the activity pauses is dismissed, and the form is shown again.
     * popupWindow is cleared so that onBackPressed does not try to close it a second time.
     */
    @Override
    public void onPause(){
        super.onPause();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            scroll.setVisibility(View.VISIBLE);

        }



    }

    /**
     * The up arrow enabled in onCreate takes the same path as the back key, including the
     * confirmation for unsaved changes.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
