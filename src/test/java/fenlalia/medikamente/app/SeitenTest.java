/*
 * Opens the help, video, privacy and recommend screens under Robolectric and checks what they load
 * and where the up arrow and back lead. ausMenue starts MainActivity through
 * MainActivityTest.starte, selects a menu item and builds the activity whose class the resulting
 * intent names. seite reads the asset file that a WebView last loaded. zurueckPerPfeil sends the
 * home item and returns the class name of the next started activity. A last test reads a raw
 * resource through a literal id.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SeitenTest {

    /** Waehlt einen Menuepunkt im Hauptbildschirm und startet die Seite, die er oeffnet. */
    private static Activity ausMenue(int menuepunkt) {
        MainActivity main = MainActivityTest.starte();
        main.onOptionsItemSelected(new RoboMenuItem(menuepunkt));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the WebView has been told its page by the time
        // seite reads the URL.
        return Robolectric.buildActivity(intentKlasse(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentKlasse(Intent intent) {
        try {
            // The class comes from the intent's component name; a name that doesn't load becomes
            // an AssertionError, so the helper needs no checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String seite(Activity activity, int webView) throws Exception {
        String url = shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
        String asset = url.substring("file:///android_asset/".length());
        try (InputStream in = activity.getAssets().open(asset)) {
            // readAllBytes needs Java 9 or later.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static String zurueckPerPfeil(Activity activity) {
        // A home item selected on the options panel takes the same path through Activity as a tap
        // on the up arrow.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hilfeUndVideo() throws Exception {
        Activity hilfe = ausMenue(R.id.action_settings5);
        assertTrue(hilfe instanceof MainActivity6);
        assertTrue(seite(hilfe, R.id.webView2).contains("Tipps für die Restmengenanzeige"));

        ((MainActivity6) hilfe).zeigevideo(null);
        Intent intent = shadowOf(hilfe).getNextStartedActivity();
        Main10Activity video = Robolectric.buildActivity(Main10Activity.class, intent).setup().get();
        assertEquals("android.resource://fenlalia.medikamente.app/" + R.raw.anleitungmedi,
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        // Up from the video returns to the help screen, while back on a video screen built without
        // an intent goes to the main screen.
        assertEquals(MainActivity6.class.getName(), zurueckPerPfeil(video));

        Main10Activity direkt = Robolectric.buildActivity(Main10Activity.class).setup().get();
        direkt.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(direkt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void datenschutz() throws Exception {
        Activity seite = ausMenue(R.id.action_settings6);
        assertTrue(seite instanceof MainActivity7);
        assertTrue(seite(seite, R.id.webView3).contains("Datenschutzerklärung"));
        assertEquals(MainActivity.class.getName(), zurueckPerPfeil(seite));
    }

    @Test
    public void empfehlenUndBewerten() {
        Main8Activity seite = Robolectric.buildActivity(Main8Activity.class).setup().get();
        // The buttons are found by position: the second child of the WebView's parent is a group
        // whose first child sends the recommendation and whose second opens the store page, so a
        // change in that layout order breaks the test.
        ViewGroup knoepfe = (ViewGroup) ((ViewGroup) seite.findViewById(R.id.webView4).getParent()).getChildAt(1);
        knoepfe.getChildAt(0).performClick();
        Intent auswahl = shadowOf(seite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, auswahl.getAction());
        Intent mail = auswahl.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail text must carry the app's store id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("id=fenlalia.medikamente.app"));

        knoepfe.getChildAt(1).performClick();
        Intent markt = shadowOf(seite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, markt.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=fenlalia.medikamente.app&hl=de", markt.getDataString());
    }

    @Test
    public void alarmtonUnterSeinerFestenNummer() throws Exception {
        try (InputStream ton = Dateien.context().getContentResolver()
                .openInputStream(Uri.parse("android.resource://fenlalia.medikamente.app/2131492865"))) {
            assertEquals("RIFF", new String(ton.readNBytes(4), "US-ASCII"));
        }
    }
}
