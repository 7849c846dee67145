/*
 * A home-screen widget whose only action is opening the app. onUpdate gives every widget instance
 * the same click handler on its layout, texts and image. Each handler is a broadcast that returns
 * to this provider with YOUR_AWESOME_ACTION. onReceive turns that broadcast into a launch of
 * MainActivity in a fresh task.
 */
package fenlalia.medikamente.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Medikamentewidget extends AppWidgetProvider {

    public static String YOUR_AWESOME_ACTION = "YourAwesomeAction";

    /**
     * Each widget is fully rebuilt with new RemoteViews rather than patched, and any failure
     * leaves that widget unchanged.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        try {

                RemoteViews remoteView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.medikamentewidget);
                Intent intentSync = new Intent(context.getApplicationContext(), Medikamentewidget.class);
                intentSync.setAction(YOUR_AWESOME_ACTION);
                // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent for all
                // widget instances and views.
                PendingIntent pendingSync = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intentSync, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteView.setOnClickPendingIntent(R.id.appwidget_rl, pendingSync);
                remoteView.setOnClickPendingIntent(R.id.appwidget_text, pendingSync);
                remoteView.setOnClickPendingIntent(R.id.appwidget_text2, pendingSync);
                remoteView.setOnClickPendingIntent(R.id.imageView234, pendingSync);
                appWidgetManager.updateAppWidget(appWidgetId, remoteView);
            }
            catch (Exception e) {

            }
        }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }


    }
    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call must come first, because it dispatches the system's update, enable
        // and disable broadcasts to the methods above. Only the click action is handled here.
        super.onReceive(context, intent);
        if (intent.getAction().equals(YOUR_AWESOME_ACTION)) {
            try {
                Intent i = new Intent(context.getApplicationContext(), MainActivity.class);
                // NEW_TASK is needed because a broadcast receiver has no activity to start from.
                // CLEAR_TASK drops any existing screens of the app, so MainActivity opens alone.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// Clears History
                context.startActivity(i);
            }
            catch (Exception e) {Toast.makeText(context.getApplicationContext(),"Bitte warten..."+e, Toast.LENGTH_LONG).show();}
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

}
