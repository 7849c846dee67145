/*
 * Shows a promotional web page in a WebView and offers two button handlers. One sends a
 * recommendation e-mail through a chooser, and the other opens the app's Play Store page.
 * Releasing a touch on the WebView also opens the same page in an external app. Back and up both
 * start MainActivity.
 */
package fenlalia.medikamente.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/* Zeigt eine Webseite an und bietet Weiterempfehlung per E-Mail sowie Bewertung im Play Store.
 */
public class Main8Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(fenlalia.medikamente.app.R.layout.activity_main8);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        WebView wv;
        wv = (WebView) findViewById(R.id.webView4);
        // An initial scale of 45 percent shows the page zoomed out, and the built-in zoom controls
        // let the user enlarge it.
        wv.setInitialScale(45);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setJavaScriptEnabled(true);


        wv.loadUrl("https://www.app-anbieter.example/werbung/medi-alarm-werbung.php");
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        wv.setWebViewClient(new WebViewClient());

        // Beim Loslassen wird die Seite im externen Browser geoeffnet.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return false;
                    // Returning false for both down and up passes the event on to the WebView, so
                    // scrolling still works. Even so, every release, including the end of a
                    // scroll, starts the external view intent.
                    case MotionEvent.ACTION_UP:
                        Intent viewweb = new Intent(Intent.ACTION_VIEW);
                        viewweb.setData(Uri.parse("https://www.app-anbieter.example/werbung/medi-alarm-werbung.php"));
                        startActivity(viewweb);
                        return false;
                }
                return false;
            }
        });
    }



    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Bitte warten...", Toast.LENGTH_SHORT).show();
        // This activity is not finished, so it stays below MainActivity on the back stack.
        Intent intent = new Intent(Main8Activity.this, MainActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void empfehlung(View view) {
          try {
            Intent email = new Intent(
                    android.content.Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            email.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Empfehlung der APP \"Fenlalia Medikamente App\"");
            email.putExtra(android.content.Intent.EXTRA_TEXT, "Hallo und guten Tag," +
                    "\n \n"
                    + "der Absender dieser E-Mail empfiehlt Ihnen die App \"Fenlalia Medikamente App\". Sie finden"
                    + " diese im Google-Play-Store unter dieser Adresse: https://play.google.com/store/apps/details?id=fenlalia.medikamente.app&hl=de");

            // The chooser lets the user pick which app sends the message. Any exception while
            // building or starting it is ignored, so the button then simply does nothing.
            startActivity(Intent.createChooser(email, "Sende E-Mail..."));

        } catch (Exception e) {
        }
    }

    public void bewerten(View view) {
        Intent viewMarket = new Intent(Intent.ACTION_VIEW);
        viewMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=fenlalia.medikamente.app&hl=de"));
        // Unlike empfehlung, this call is not wrapped in try, so a missing handler for the link
        // propagates as an exception.
        startActivity(viewMarket);
    }

}
