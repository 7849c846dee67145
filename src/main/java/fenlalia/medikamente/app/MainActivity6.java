/*
 * Shows the bundled help page hilfe.html in a WebView with text scaled to 80 percent. It can open
 * Main10Activity with the extra "From11" set to "MAIN". Both back and the action-bar up arrow
 * start MainActivity and show a short wait notice. This activity is not finished, so it stays on
 * the back stack.
 */
package fenlalia.medikamente.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

// Hilfeseite
public class MainActivity6 extends AppCompatActivity {
    Button button9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity6);

        WebView view = (WebView) this.findViewById(R.id.webView2);
        // With a plain WebViewClient, links inside the help page load in this WebView rather than
        // in an external browser.
        view.setWebViewClient(new WebViewClient());
        WebSettings webSettings = view.getSettings();
        webSettings.setTextZoom(80); //in percent
        view.loadUrl("file:///android_asset/hilfe.html");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this.getApplicationContext(),"Bitte warten...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    public void zeigevideo(View view) {

        Intent i = new Intent(this, Main10Activity.class);
        i.putExtra("From11", "MAIN");
        startActivity(i);

    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();
        return true;
    }


}
