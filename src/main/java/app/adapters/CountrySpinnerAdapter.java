/*
 * Spinner adapter that shows each country code string as a row holding the code text and its flag
 * image. The open drop-down and the closed spinner use the same row builder, getView. It keeps a
 * recycled view only when its tag is "COUNTRY_SPINNER_ENTRY" and otherwise inflates the country
 * item layout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppUtils;

import com.weldania.reversi.core.R;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;


    public CountrySpinnerAdapter(Context context, List<String> objects) {
        super(context, R.layout.chess_time_country_spinner_item, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Delegating makes the open list look the same as the selected item.
        return getView(position, view, parent);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String tag="";
        if(view != null) {
            // Concatenating with "" turns a null tag into "null", so the equals check below never
            // sees null.
            tag = "" + view.getTag();
        }

        if(tag.equals("COUNTRY_SPINNER_ENTRY")) {
            //keep view
        }
        else {
            view = inflater.inflate(R.layout.chess_time_country_spinner_item, parent, false);
        }

        String ctag = getItem(position);
        TextView ctext = (TextView) view.findViewById(R.id.countryCode);
        // Both child lookups are null-checked so a row missing the code text or flag view still
        // binds.
        if(ctext != null) {
            ctext.setText(ctag);
        }

        ImageView cim = (ImageView) view.findViewById(R.id.flag);
        if(cim != null) {
            AppUtils.setFlagImage(getContext(), cim, ctag);
        }
        return view;
    }
}
