/*
 * Plays the bundled anleitungmedi video with media controls. Back navigation goes to MainActivity,
 * or to MainActivity6 when the start intent carried extras. The video is set up and started in
 * onResume. onPause stops it and calls finish, so leaving the screen ends this activity. The up
 * arrow and the back button both go through onBackPressed.
 */
package fenlalia.medikamente.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/* Main10Activity.java
Spielt ein Video aus den App-Ressourcen ab.
 */

public class Main10Activity extends AppCompatActivity {
    VideoView videoView;
    MediaController mc;

    /**
     * Set only in onCreate and read only in onBackPressed to choose the target screen.
     */
    Boolean vonHilfeseite = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fenlalia.medikamente.app.R.layout.activity_main10);

        videoView = (VideoView) findViewById(fenlalia.medikamente.app.R.id.videoView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 


        // Sind Extras vorhanden, fuehrt der Zurueck-Weg zu MainActivity6.
        try {
            // getExtras returns null when there are no extras, and the call on it throws. So any
            // extras at all, not just "From11", set vonHilfeseite.
            Bundle extras = getIntent().getExtras();
            extras.getString("From11");
            vonHilfeseite = true;
        } catch (Exception e) {
            vonHilfeseite = false;
        }
    }

    @Override
     public void onBackPressed() {
        // A running video is stopped before the screen is left.
        if(videoView.isPlaying()){
            videoView.stopPlayback();
        }

        // Neither branch calls super or finish here. This activity ends through the finish in
        // onPause once the new screen covers it.
        if (vonHilfeseite == false) {

            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
             startActivity(new Intent(this, MainActivity.class));

        } else {
            Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
           startActivity(new Intent(this, MainActivity6.class));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            mc = new MediaController(this);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);

            videoView.setMediaController(mc);
            // An android.resource URI built from the package name and the raw resource id lets the
            // VideoView play the file directly from the app's resources.
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + fenlalia.medikamente.app.R.raw.anleitungmedi);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Videodatei kann leider nicht abgespielt werden!", Toast.LENGTH_LONG).show();
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if(videoView.isPlaying()){
            videoView.stopPlayback();
        }

        finish();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
