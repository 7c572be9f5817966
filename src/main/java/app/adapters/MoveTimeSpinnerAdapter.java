/*
 * Spinner adapter that draws both the closed spinner and its drop-down with one text row per item.
 * getView keeps a recycled view only when its tag reads "MOVE_TIME_SPIN_ENTRY" and otherwise
 * inflates the simple spinner item layout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldania.reversi.core.R;

import java.util.List;

/**
 * Plain text spinner adapter for move-time choices and other labels; each row shows its item's
 * toString.
 */
public class MoveTimeSpinnerAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater inflater;

    public MoveTimeSpinnerAdapter(Context context, List<T> objects) {
        super(context, R.layout.chess_time_simple_spinner_item, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Delegating gives the open list and the selected item the same row.
        return getView(position, view, parent);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String tag="";
        if(view != null) {
            tag = "" + view.getTag();
        }

        if(tag.equals("MOVE_TIME_SPIN_ENTRY")) {
            //keep view
        }
        else {
            view = inflater.inflate(R.layout.chess_time_simple_spinner_item, parent, false);
        }

        // String.valueOf turns a null item into "null" instead of throwing.
        String entry = String.valueOf(getItem(position));
        TextView text = (TextView) view.findViewById(R.id.text1);
        // Null-checked so a layout without the text1 view still binds.
        if(text != null) {
            text.setText(entry);
        }

        return view;
    }
}
