/*
 * Adapter for the ignored-players list that shows ListItem entries with a Friend payload as rows
 * with name, rating and rating name. A row is reused when its tag is "IGNORE_LIST_ENTRY" and
 * otherwise inflated from ignored_list_entry and tagged. Items with any other payload get the
 * passed-in view back unchanged.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.game.Friend;

import com.weldania.reversi.core.R;

import java.util.List;

public class IgnoredListAdapter extends ArrayAdapter<ListItem> {
    private LayoutInflater inflater;

    public IgnoredListAdapter(Context context, List<ListItem> ignoredPlayers) {
        // The superclass receives friend_list_entry as its default layout, but getView inflates
        // ignored_list_entry itself.
        super(context, R.layout.friend_list_entry, R.id.ignoredList, ignoredPlayers);

        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String tag="";

        if(view != null) {
            tag = "" + view.getTag();
        }

        ListItem item = getItem(position);

        if(item.getPayload() instanceof Friend) {

            if(tag.equals("IGNORE_LIST_ENTRY")) {
                //keep view
            }
            else {
                view = inflater.inflate(R.layout.ignored_list_entry, parent, false);
                view.setTag("IGNORE_LIST_ENTRY");
            }

            Friend friend = (Friend) item.getPayload();

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(friend.getName());

            TextView rating = (TextView) view.findViewById(R.id.rating);
            // String concatenation keeps setText from treating the number as a resource id.
            rating.setText("" + friend.getRating());

            TextView ratingname = (TextView) view.findViewById(R.id.ratingname);
            ratingname.setText("" + friend.getRatingName(getContext()));
        }

        return view;
    }
}
