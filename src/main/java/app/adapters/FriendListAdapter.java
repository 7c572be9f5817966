/*
 * Adapter for the friends list that renders ListItem entries carrying a Friend payload. It fills
 * each row with premium icon, name, rating, rating name, rank and country flag. Items whose
 * payload is not a Friend get the passed-in view back unchanged.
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
import app.game.Friend;

import com.weldania.reversi.core.R;

import java.util.List;

public class FriendListAdapter extends ArrayAdapter<ListItem> {
    private LayoutInflater inflater;

    public FriendListAdapter(Context context, List<ListItem> friends) {
        // R.id.friendList is handed to the superclass as its text view id; getView here inflates
        // and binds friend_list_entry itself without calling the superclass.
        super(context, R.layout.friend_list_entry, R.id.friendList, friends);

        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ListItem item = getItem(position);

        if(item.getPayload() instanceof Friend) {

            // A recycled view is kept only when its id equals the friend row layout id; otherwise
            // a new row is inflated.
            if(view == null || view.getId() != R.layout.friend_list_entry) {
                view = inflater.inflate(R.layout.friend_list_entry, parent, false);
            }

            Friend friend = (Friend) item.getPayload();

            ImageView iv  = (ImageView)view.findViewById(R.id.premium_icon);
            AppUtils.showPremiumIcon(friend.getPremiumType(), iv);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(friend.getName());

            TextView rating = (TextView) view.findViewById(R.id.rating);
            // Concatenating with "" makes these String arguments; an int passed to setText would
            // be read as a string resource id.
            rating.setText("" + friend.getRating());

            TextView ratingname = (TextView) view.findViewById(R.id.ratingname);
            ratingname.setText("" + friend.getRatingName(getContext()));

            TextView rankNum = (TextView) view.findViewById(R.id.rank_number);
            rankNum.setText("" + friend.getRank());

            ImageView cim = (ImageView) view.findViewById(R.id.flag);
            // Null-checked so a row layout without a flag view still binds.
            if(cim != null) {
                AppUtils.setFlagImage(getContext(), cim, friend.getCountryCode());
            }
        }

        return view;
    }
}
