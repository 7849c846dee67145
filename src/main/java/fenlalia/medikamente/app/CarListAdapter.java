/*
 * Builds one list row per string in holli. Each row shows only the first three colon-separated
 * parts of the entry and, below the text, an optional photo from the app's files directory. A red
 * or green icon is chosen by the stock phrase found in the text. Every getView call inflates a
 * fresh simplerow layout and ignores convertView, so rows are not reused. An OutOfMemoryError
 * while loading a photo is caught and reported with a toast, and the partly filled row is still
 * returned.
 */
package fenlalia.medikamente.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

/* CarListAdapter.java
Adapter fuer Listeneintraege mit optionalem Foto und Anzeige des Medikamentenvorrats.
 */

public class CarListAdapter extends BaseAdapter {
    final String folder_main = "Fenlalia_Medikamente_App";
    private Context fContext;
    protected LayoutInflater fInflater;

    /**
     * The constructor stores the caller's list itself, not a copy, so getCount and getView read
     * whatever that list holds at call time.
     */
    private ArrayList<String> holli = new ArrayList<String>();
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");

    public CarListAdapter(Context context, ArrayList<String> holli) {
        fContext = context;
        fInflater = (LayoutInflater) fContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.holli = holli;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View zeile;
        zeile = fInflater.inflate(fenlalia.medikamente.app.R.layout.simplerow, null);
        try {


            final TextView bezeichnung =   (TextView) zeile.findViewById(R.id.textView1);


            final ImageView foto =   (ImageView) zeile.findViewById(R.id.bildfrage);

            RelativeLayout holLayout = (RelativeLayout) zeile.findViewById(fenlalia.medikamente.app.R.id.rl1);
            bezeichnung.setText(holli.get(position));
            bezeichnung.setGravity(Gravity.CENTER);

            // Nur die ersten drei durch ":" getrennten Teile anzeigen; ein Foto wird darunter eingeblendet.
            String[] splitter = bezeichnung.getText().toString().split(Pattern.quote(":"));
            // Every entry needs at least three colon-separated parts, or splitter[2] throws
            // ArrayIndexOutOfBoundsException, which the OutOfMemoryError catch does not cover. For
            // example, "Aspirin:08:00: bild1.jpg extra:x" is shown as "Aspirin:08:00: bild1.jpg
            // extra".
            bezeichnung.setText(splitter[0]+":"+splitter[1]+":"+splitter[2]);
            if (bezeichnung.getText().toString().contains(".jpg")){
                foto.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams imLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                imLayout.addRule(RelativeLayout.BELOW, bezeichnung.getId());
                foto.setLayoutParams(imLayout);

                int jpgposition = splitter[2].lastIndexOf("jpg");
                // The name runs from the second character of the third part through the last
                // "jpg". For example, " bild1.jpg extra" has "jpg" at index 7, so substring(1, 10)
                // gives "bild1.jpg", which is loaded from the files directory.
                String fotoname = splitter[2].substring(1, jpgposition + 3);
                foto.setImageDrawable(Drawable.createFromPath(fContext.getFilesDir().getAbsolutePath() + "/" + fotoname));
            }

            // The phrases are tested in this order, so a text containing both gets the red icon.
            if (bezeichnung.getText().toString().contains("Medikamentenvorrat reicht nur noch")) {
                bezeichnung.setTextColor(Color.BLACK);
                // Converts 9 dp to pixels, with +0.5f rounding to the nearest pixel. At density
                // 2.0 this is 9*2+0.5 = 18.5, so the padding is 18 px.
                bezeichnung.setCompoundDrawablePadding((int) (9 * fContext.getResources().getDisplayMetrics().density + 0.5f));
                bezeichnung.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rot, 0, 0, 0);
                Log.d("carlist","keine az"+bezeichnung.getText().toString());
            } else if (bezeichnung.getText().toString().contains("Medikament reicht noch")) {
                bezeichnung.setTextColor(Color.BLACK);
                bezeichnung.setCompoundDrawablePadding((int) (9 * fContext.getResources().getDisplayMetrics().density + 0.5f));
                bezeichnung.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gruen, 0, 0, 0);

            } else {
                bezeichnung.setTextColor(Color.BLACK);
            }

        } catch (OutOfMemoryError e) {
            Toast.makeText(fContext, "Ihr Smartphone hat nicht genügend Speicher für die Darstellung aller Fotos!", Toast.LENGTH_LONG).show();
        }
        return zeile;
    }

    @Override
    public Object getItem(int position) {
        return "item " + position;
    }

    @Override
    public int getCount() {
        return holli.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
