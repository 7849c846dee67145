/*
 * Lists the distinct alarm names read from alarm.txt and deletes the ones the user marks. onCreate
 * reads the file once and fills alarmNames with the text before the first "+++" of each line. It
 * then shows those names as a multiple-choice list. CheckBoxClick keeps selectedAlarms in step
 * with the checked rows. weiter asks for confirmation, then loesche rewrites alarm.txt without the
 * marked names and hands the remaining lines to the alarm service or job. It also deletes each
 * removed profile's leftover-amount file and photo, then restarts this activity so the list is
 * read again.
 */
package fenlalia.medikamente.app;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class MainActivity4 extends AppCompatActivity {
    int main;
    ArrayList alarmNames;
    ArrayList alarmLines;
    /**
     * Holds the exact row texts that are currently checked. loesche compares these texts with the
     * name part of each line in alarm.txt.
     */
    ArrayList<String> selectedAlarms;
    FileOutputStream fileout;
    OutputStreamWriter outputWriter;
    ListView listView;
    private BaseAdapter fAdapter;
    String weg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity4);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        try {
            main = 0;
            alarmNames = new ArrayList();
            alarmLines = new ArrayList();
            selectedAlarms = new ArrayList();
            // Goes up only for a name not seen before, so it ends equal to alarmNames.size().
            int alarmCount = 0;
            try {

                FileInputStream fis = openFileInput("alarm.txt");
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // parts[0] is the text before the first "+++", or the whole line if there
                    // is none. An empty line still yields one element, so the index is always
                    // valid.
                    String[] parts = receiveString.split(Pattern.quote("+++"));
                    boolean flag = false;
                    // Only the first line per name is kept. Later lines with an equal name are
                    // skipped, and alarmCount counts only these distinct names.
                    for (int i = 0; i < alarmNames.size(); i++) {
                        if (parts[0].equals(alarmNames.get(i))) {
                            flag = true;
                        }
                    }
                    if (flag == false) {
                        alarmNames.add(parts[0]);
                        alarmLines.add(receiveString);
                        alarmCount++;
                    }
                }
                bufferedReader.close();
                fis.close();


            } catch (Exception e) {

                Log.i("kontte in main3", e.toString());
            }
            if (alarmCount == 0) {
                Toast.makeText(getBaseContext(), "Es wurde noch kein Alarm erstellt!", Toast.LENGTH_SHORT).show();

            }
            // The list, its caption and the delete button are made visible only when at least one
            // name was read.
            if (alarmNames.size() > 0) {
                final  TextView textView43=(TextView)findViewById(R.id.textView43);
                final  TextView textView433=(TextView)findViewById(R.id.textView433);
               textView43.setVisibility(View.VISIBLE);
                textView433.setVisibility(View.INVISIBLE);
                listView = (ListView)findViewById( R.id.listView4);
                Button button=((Button) findViewById(R.id.button1177));
                button.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                // Sorting happens after reading, so the display order is alphabetical regardless
                // of case, not file order. Row positions therefore do not match the file's line
                // order.
                Collections.sort( alarmNames, String.CASE_INSENSITIVE_ORDER );
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simplerow33, alarmNames);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new CheckBoxClick());
                listView.setItemsCanFocus(false);
                // Multiple-choice mode lets a CheckedTextView row toggle its own checked state.
                // CheckBoxClick then reads that state.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            }
        }
        catch (Exception e) {

            Toast.makeText(getBaseContext(), "!"+e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes every line of alarm.txt whose name is in selectedAlarms and restarts the alarms with
     * the lines left over. It also removes the matching per-profile files. Any exception skips the
     * remaining steps and is only logged.
     */
    public void loesche()
    {

        try
        {
            // On API 25 and below the running StarterService is stopped. On newer versions all of
            // this app's scheduled jobs are cancelled instead. Either way the old alarm set stops
            // before the reduced list is passed on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                stopService(new Intent(this, StarterService.class));
            }
            else
            {
            getSystemService(JobScheduler.class).cancelAll();
            }
            ArrayList counter3Array = new ArrayList();
            FileInputStream fis3 = openFileInput("alarm.txt");
            InputStreamReader inputStreamReader3 = new InputStreamReader(fis3);
            BufferedReader bufferedReader3 = new BufferedReader(inputStreamReader3);
            String receiveString2 = "";
            while ((receiveString2 = bufferedReader3.readLine()) != null) {
                counter3Array.add(receiveString2);
            }
            bufferedReader3.close();
            fis3.close();

            // Markierte Alarme aus der Liste entfernen
            for (int i =counter3Array.size()-1; i>=0; i--)
            {
                String[] parts = counter3Array.get(i).toString().split(Pattern.quote("+++"));
                for (int k = 0; k<selectedAlarms.size(); k++){
                    if (parts[0].equals(selectedAlarms.get(k))) counter3Array.remove(i);
                }
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Intent service2 = new Intent (this, StarterService.class);
                service2.putStringArrayListExtra ("counter3", counter3Array);
                startService(service2);
        }
            else
            {
                // Transient extras exist only from API 26, which this branch covers. Job id 111
                // runs between 100 and 300 ms later with the remaining lines under "counter3".
                Bundle bundle2 = new Bundle();
                bundle2.putStringArrayList ("counter3", counter3Array);
                ComponentName serviceComponent2 = new ComponentName(this, MyJobService.class);
                JobInfo.Builder builder2 = new JobInfo.Builder(111, serviceComponent2);
                builder2.setMinimumLatency(100); // wait at least
                builder2.setOverrideDeadline(300); // maximum delay
                builder2.setTransientExtras(bundle2);
                getSystemService(JobScheduler.class).schedule(builder2.build());

            }

            Toast.makeText(getBaseContext(), "Alarm wurde erfolgreich gelöscht, bitte warten...", Toast.LENGTH_SHORT).show();

            // A profile's files are removed only if no remaining line still mentions its name.
            for (int i =selectedAlarms.size()-1; i>=0; i--) {
                String profilname = selectedAlarms.get(i);
                // Cuts off the text from " Uhrzeit" onward. For example, "Aspirin Uhrzeit 08:00"
                // has "Uhrzeit" at index 8, so substring(0, 7) gives "Aspirin".
                if (profilname.indexOf("Uhrzeit")>0) profilname = profilname.substring(0, profilname.indexOf("Uhrzeit")-1);
                    boolean flag = false;
                    for (int k = 0; k < counter3Array.size(); k++) {
                        // A substring match: any remaining line that contains the name anywhere
                        // keeps the files.
                        if (counter3Array.get(k).toString().contains(profilname)) flag = true;
                    }
                    if (flag == false)
                    {
                        // Slashes and backslashes are stripped so the name forms one file in the
                        // app's files directory. For example, "A/B" becomes "AB-restmenge.txt".
                        File restmengedatei = new File(getFilesDir(), profilname.replaceAll("/", "").replaceAll("\\\\", "") + "-restmenge.txt");
                        if (restmengedatei.exists()) restmengedatei.delete();
                        // jpg löschen
                        if (profilname.contains(".jpg")) {
                            try {
                                // Keeps everything up to and including the last "jpg". For
                                // example, "img1.jpg Aspirin" has lastIndexOf at 5, so
                                // substring(0, 8) gives "img1.jpg".
                                String fotoname = profilname.substring(0, profilname.lastIndexOf("jpg") + 3);
                                File imgFile = new File(this.getFilesDir().getAbsolutePath() + "/" + fotoname);
                                if (imgFile.exists()) {
                                    imgFile.delete();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                File alarmstxt = new File(getFilesDir(), "alarm.txt");
                if (alarmstxt.exists()) alarmstxt.delete();
                alarmstxt.createNewFile();
                fileout = openFileOutput("alarm.txt", Context.MODE_PRIVATE);
                outputWriter = new OutputStreamWriter(fileout);
                // The lines are written from last to first, so each deletion reverses the order of
                // the lines left in the file.
                for (int k = counter3Array.size()-1; k >= 0; k--) {
                    outputWriter.write(counter3Array.get(k).toString() + "\r\n");
                }
                outputWriter.close();
                fileout.close();
                // Starting a fresh instance and finishing this one makes onCreate read the
                // rewritten file and show the shorter list.
                Intent i = new Intent(this, MainActivity4.class);
                startActivity(i);
                finish();

        }

        catch (Exception e) {
            Log.i("raus", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Opens the yes/no dialog only when something is marked. Otherwise it shows a notice, and
     * loesche runs only from the "Ja" button.
     */
    public void weiter(View view) {
        try {
            if (selectedAlarms.size()>0)
            {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Achtung:");
            builder.setMessage("Alarm(e) wirklich löschen?");
            builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                             loesche();
                      }
            });
            builder.setNegativeButton("Nein", null);
            builder.show();
        }
            else
            {
                Toast.makeText(getBaseContext(), "Sie haben keine Profile markiert!", Toast.LENGTH_SHORT).show();
            }
    }
        catch (Exception e)
        {
            Toast.makeText(getBaseContext(), "!"+e, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Mirrors each row's checked state into selectedAlarms. Checking appends the row text, and
     * unchecking removes every equal entry.
     */
    public class CheckBoxClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckedTextView selectedItem = ((CheckedTextView)view);

            // Rows with empty text are ignored in both directions.
            if (!selectedItem.getText().toString().matches(""))
            {
                if (selectedItem.isChecked()==true)
                {
                 // The placeholder sentence for "no profiles yet" is never added as a selection.
                 if (!selectedItem.getText().toString().contains("Es wurden noch keine Medikamentenprofile angelegt.\""))
                 {
                     selectedAlarms.add(selectedItem.getText().toString());
                 }

                } else {
                    for (int i = selectedAlarms.size()-1; i >=0; i--) {
                        if (selectedAlarms.get(i).equals(selectedItem.getText().toString()))
                            selectedAlarms.remove(i);
                    }

                }
            }


        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();
        return true;
    }

}
