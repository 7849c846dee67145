/*
 * Runs the Robolectric test Bildschirm from a plain main method and prints the launcher activity's
 * visible texts and those of an open dialog to standard output. The process exits with 0 when the
 * test passed and 1 otherwise, after printing each failure's stack trace.
 */
package fenlalia.medikamente.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Startet die App unter Robolectric (mvn -q -B test-compile exec:java): MainActivity wird ueber
 * ihren Launcher-Intent geoeffnet, danach werden die sichtbaren Texte und ein offener Dialog
 * ausgegeben.
 */
public class AppStarter {

    public static void main(String[] args) throws Exception {
        // One-element array because the lambda can only assign to an effectively final variable.
        final Result[] ergebnis = new Result[1];
        // Robolectrics Hauptthread endet nie, darum laeuft JUnitCore in einem Daemon-Thread.
        Thread lauf = new Thread(() -> ergebnis[0] = JUnitCore.runClasses(Bildschirm.class));
        lauf.setDaemon(true);
        lauf.start();
        // Waits for the whole JUnit run; the daemon flag only matters if the thread were still
        // alive at exit.
        lauf.join();
        if (!ergebnis[0].wasSuccessful()) {
            ergebnis[0].getFailures().forEach(f -> System.out.println(f.getTrace()));
        }
        // System.exit ends the JVM even if threads left behind by the test are still running.
        System.exit(ergebnis[0].wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Bildschirm {

        @Test
        public void zeige() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The class is taken from the manifest's launcher intent and loaded by name, so the
            // test follows whichever activity the manifest marks as launcher.
            Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> klasse =
                    (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
            // setup runs create, start and resume, so the screen is fully shown before its texts
            // are read.
            Activity activity = Robolectric.buildActivity(klasse, start).setup().get();
            // Der Update-Thread braucht bis zu 3 s fuer seine Verbindung.
            Thread.sleep(3500);
            // Runs main-looper tasks posted during the wait, such as UI updates from the
            // background thread.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== " + activity.getTitle() + " (" + klasse.getSimpleName() + ")");
            zeigeTexte(activity.getWindow().getDecorView());
            // Null when no dialog has been created; a dismissed one is skipped through the
            // isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog: " + dialog.getWindow().getAttributes().getTitle());
                zeigeTexte(dialog.getWindow().getDecorView());
            }
        }

        /**
         * Depth-first walk; a view that is not VISIBLE hides its whole subtree, and empty texts
         * are not printed.
         */
        private static void zeigeTexte(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup gruppe = (ViewGroup) view;
                for (int i = 0; i < gruppe.getChildCount(); i++) {
                    zeigeTexte(gruppe.getChildAt(i));
                }
            }
        }
    }
}
