/*
 * Shows the bundled privacy statement page in a WebView with text scaled to 80 percent. Back and
 * the action-bar up arrow both show a wait notice and start MainActivity without finishing this
 * activity.
 */
package fenlalia.medikamente.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

// Datenschutzerklärung
public class MainActivity7 extends AppCompatActivity {
    final String folder_main = "Fenlalia_Medikamente_App";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity7);

        WebView view = (WebView) this.findViewById(R.id.webView3);
        view.setWebViewClient(new WebViewClient());
        WebSettings webSettings = view.getSettings();
        webSettings.setTextZoom(80); //in percent
        view.loadUrl("file:///android_asset/datenschutzerklaerung-medikamente-app.html");

          ActionBar actionBar = getSupportActionBar();
         actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this.getApplicationContext(),"Bitte warten...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();
        return true;
    }


}
