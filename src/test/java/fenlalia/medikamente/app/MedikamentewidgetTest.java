/*
 * Checks under Robolectric that a click on each of four views of the home-screen widget starts
 * MainActivity with FLAG_ACTIVITY_NEW_TASK set. createWidget builds the widget through
 * Medikamentewidget, and getViewFor returns its views so they can be clicked.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedikamentewidgetTest {

    @Test
    public void tippenAufsWidgetOeffnetDieApp() {
        int id = shadowOf(AppWidgetManager.getInstance(Dateien.context()))
                .createWidget(Medikamentewidget.class, R.layout.medikamentewidget);
        View widget = shadowOf(AppWidgetManager.getInstance(Dateien.context())).getViewFor(id);

        for (int ziel : new int[]{R.id.appwidget_rl, R.id.appwidget_text, R.id.appwidget_text2, R.id.imageView234}) {
            widget.findViewById(ziel).performClick();
            // Idling the main looper delivers the click before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent gestartet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("Klickziel " + ziel, gestartet);
            assertEquals(MainActivity.class.getName(), gestartet.getComponent().getClassName());
            // Masking with the flag tests only that bit, so other flags on the intent don't fail
            // the check.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, gestartet.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
