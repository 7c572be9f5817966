/*
 * Lets one list mix player rows with plain section headers. Player rows are left to
 * FriendListAdapter.getView; each header shows the item's label in a view inflated from this
 * adapter's own layout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldania.reversi.core.R;

import java.util.List;

/**
 * Adapter for player lists such as the leaders and the players near me. Friend rows are bound as
 * in the friends list; plain items are section headers.
 */
public class PlayerListAdapter extends FriendListAdapter {
    private LayoutInflater inflater;

    public PlayerListAdapter(Context context, List<ListItem> players) {
        super(context, players);

        // This inflater is used only for header rows; friend rows are inflated by the parent.
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListItem item = getItem(position);

        if(!item.isPlain()) {
            return super.getView(position, view, parent);
        }

        // A recycled view is reused only when an earlier bind tagged it as a header.
        if(view == null || !"PLAYER_LIST_HEADER".equals(view.getTag())) {
            view = inflater.inflate(R.layout.list_section_header, parent, false);
            // The tag is a fixed string compared with equals, so a view with any other tag, or
            // none, is never reused as a header.
            view.setTag("PLAYER_LIST_HEADER");
        }

        TextView tv = (TextView) view.findViewById(R.id.headername);
        tv.setText(item.getLabel());

        return view;
    }
}
