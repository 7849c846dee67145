/*
 * Stand-in for the Android support library's AppCompatActivity, which no registry reachable here
 * serves: a plain framework Activity. getSupportActionBar() wraps the framework action bar, and
 * its up arrow reaches onSupportNavigateUp().
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /** Called by the up arrow of the action bar; the screens override it. */
    public boolean onSupportNavigateUp() {
        // Returns false, unlike AppCompatActivity, which navigates to a declared parent activity.
        return false;
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
