/*
 * Builds one list row per string in holli, showing the full entry text centred. When the entry
 * contains ".jpg", a photo appears below the text. The photo's file name is the entry's prefix up
 * to the last "jpg", loaded from the app's files directory. Each call inflates a new row and
 * ignores convertView, and an OutOfMemoryError from loading is caught with a toast.
 */
package fenlalia.medikamente.app;

import android.content.Context;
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

/* Adapter fuer Listeneintraege, die ggf. mit dem Dateinamen eines Fotos beginnen,
das dann unter dem Text angezeigt wird.
 */

public class CarListAdapter1 extends BaseAdapter {
    final String folder_main = "Fenlalia_Medikamente_App";
    private Context fContext;
    protected LayoutInflater fInflater;

    /**
     * The constructor keeps the caller's list by reference, so the adapter reflects later changes
     * to it.
     */
    private ArrayList<String> holli = new ArrayList<String>();
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");

    public CarListAdapter1(Context context, ArrayList<String> holli) {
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

                     RelativeLayout holLayout = (RelativeLayout) zeile.findViewById(R.id.rl1);
            bezeichnung.setText(holli.get(position));
            bezeichnung.setGravity(Gravity.CENTER);

            int jpgposition;
            if (holli.get(position).contains(".jpg")){
                foto.setVisibility(View.VISIBLE);
                // The photo matches the parent's width at a fixed height of 300 pixels. The BELOW
                // rule places it under the text view's id.
                RelativeLayout.LayoutParams imLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                imLayout.addRule(RelativeLayout.BELOW, bezeichnung.getId());
                foto.setLayoutParams(imLayout);

                jpgposition = holli.get(position).lastIndexOf("jpg");
                // The name runs from index 0 through the last "jpg". For example, "foto12.jpg
                // Aspirin 08:00" has "jpg" at 7, so substring(0, 10) gives "foto12.jpg". Any text
                // before the file name would become part of the path.
                String fotoname = holli.get(position).substring(0, jpgposition + 3 );
                foto.setImageDrawable(Drawable.createFromPath(fContext.getFilesDir().getAbsolutePath()+"/"+fotoname));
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
