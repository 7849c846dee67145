/*
 * Hosts Camera2BasicFragment in the container when camera permission is granted. Otherwise it
 * shows a dialog whose button opens this app's system settings page. The button sets
 * einstellungenMerker. On the next onResume, after the user returns from settings, the activity
 * relaunches itself and finishes, so a fresh onCreate checks the permission again. Back and up
 * both start MainActivity2.
 */
package fenlalia.medikamente.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/* Zeigt die Kamera-Ansicht; fehlt die Kamera-Berechtigung, wird auf die
App-Einstellungen verwiesen und die Activity danach neu gestartet.
 */


public class Main9Activity extends AppCompatActivity {

    Dialog dialog;
    /**
     * Empty until the dialog button is pressed. The value "recycler_state" only serves as a flag
     * that onResume compares against.
     */
    private String einstellungenMerker = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fenlalia.medikamente.app.R.layout.activity_main9);
        einstellungenMerker = "";
    
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Toast.makeText(getBaseContext(), "cree", Toast.LENGTH_SHORT).show();

        int permissionCheck = ContextCompat.checkSelfPermission(this,
               Manifest.permission.CAMERA);

        // The camera fragment is added only on first creation with permission already granted;
        // after a rotation the fragment manager restores it. The dialog shows only while the
        // permission is missing.
        if (null == savedInstanceState && permissionCheck==PackageManager.PERMISSION_GRANTED )
         {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, Camera2BasicFragment.newInstance())
                    .commit();
        } else if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Kept in a field so the button's click listener can dismiss the same dialog.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom);
            dialog.setTitle("Achtung!");
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText("\nZum Aufnehmen von Fotos benötigt die App die Berechtigung, auf die Kamera zugreifen zu dürfen. Diese liegt aber momentan nicht vor. Bitte aktivieren Sie diese Berechtigung nachfolgend, bevor Sie fortfahren.\n");

                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                             Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + "fenlalia.medikamente.app"));
                    startActivity(intent);
                    dialog.dismiss();


                    // Merker, damit onResume die Activity nach der Rueckkehr neu startet.
                    einstellungenMerker = "recycler_state";


                }
            });
            dialog.show();
        }

    }
   
    @Override
    public void onBackPressed() {
         startActivity(new Intent(this, MainActivity2.class)); 
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

                // The == test compares references. It matches because onClick assigns the same
                // string literal, and identical literals share one instance, so both sides must
                // keep using that literal. On the first onResume after onCreate, the flag is still
                // empty and nothing happens.
                if(  "recycler_state"==einstellungenMerker   ){
                Toast.makeText(getBaseContext(), "resume", Toast.LENGTH_SHORT).show();
            
             // The new instance runs onCreate again and picks up a permission granted in the
             // settings screen, while finish drops this instance from the back stack.
             startActivity(new Intent(this, Main9Activity.class));
            finish();

        }
    }

}
