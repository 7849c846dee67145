/*
 * Builds one list row per string in holli, with red text on a light grey background. Entries
 * containing ".jpg" are cut to their first three colon-separated parts and get a photo below the
 * text, named by the third part. Entries without ".jpg" keep their full text. A new simplerow
 * layout is inflated on each call and convertView is ignored. An OutOfMemoryError while loading is
 * answered with a toast, and the row is still returned.
 */
package fenlalia.medikamente.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

/* Adapter fuer Listeneintraege in roter Schrift auf hellgrauem Grund,
ggf. mit einem Foto unter dem Text.
 */

public class CarListAdapter2 extends BaseAdapter {
    final String folder_main = "Fenlalia_Medikamente_App";
    private Context fContext;
    protected LayoutInflater fInflater;

    private ArrayList<String> holli = new ArrayList<String>();
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");

    public CarListAdapter2(Context context, ArrayList<String> holli) {
        fContext = context;
        fInflater = (LayoutInflater) fContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.holli = holli;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View zeile;
        zeile = fInflater.inflate(R.layout.simplerow, null);
        try {


            final TextView bezeichnung =   (TextView) zeile.findViewById(R.id.textView1);

            final ImageView foto =   (ImageView) zeile.findViewById(R.id.bildfrage);

              bezeichnung.setText(holli.get(position));
            bezeichnung.setGravity(Gravity.CENTER);
            RelativeLayout holLayout = (RelativeLayout) zeile.findViewById(R.id.rl1);
            // -1118482 is the signed ARGB int 0xFFEEEEEE, fully opaque. Row and text view get the
            // same colour so they blend into one block.
            holLayout.setBackgroundColor(-1118482);//hex: EEEEEE - light gray
            bezeichnung.setBackgroundColor(-1118482);//hex: EEEEEE - light gray
            bezeichnung.setTextColor(Color.RED);
            int jpgposition;
            if (bezeichnung.getText().toString().contains(".jpg")){
                // Nur die ersten drei durch ":" getrennten Teile anzeigen; der dritte enthaelt den Fotonamen.
                String[] splitter = bezeichnung.getText().toString().split(Pattern.quote(":"));
                // Only photo entries are split, so only they need at least three colon-separated
                // parts. Fewer parts make splitter[2] throw an ArrayIndexOutOfBoundsException that
                // the catch below does not handle.
                bezeichnung.setText(splitter[0]+":"+splitter[1]+":"+splitter[2]);

                jpgposition = splitter[2].lastIndexOf("jpg");
                // The character right after the second colon is skipped. For example, a third part
                // of " pille.jpg" has "jpg" at index 7, so substring(1, 10) gives "pille.jpg".
                String fotoname = splitter[2].substring(1, jpgposition + 3 );
                foto.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams imLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                imLayout.addRule(RelativeLayout.BELOW, bezeichnung.getId());
                foto.setLayoutParams(imLayout);

                foto.setImageDrawable(Drawable.createFromPath(fContext.getFilesDir().getAbsolutePath() + "/" + fotoname));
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
