/*
 * Feeds NavItem rows to a RecyclerView. onCreateViewHolder inflates nav_row, RowHolder caches its
 * icon and label views, and onBindViewHolder fills them and sets a click handler that calls back
 * into the owning BaseActivity. The list is kept by reference, not copied, so later changes to it
 * show on the next bind.
 */
package nav;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import java.util.List;

/**
 * Rows of the navigation drawer. A tap opens the row's screen and closes the drawer shortly after.
 * A row with no icon (0) shows the default icon.
 */
public class NavAdapter extends RecyclerView.Adapter<NavAdapter.RowHolder> {

    private final BaseActivity activity;
    /**
     * Has to hold NavItem objects, because onBindViewHolder casts each entry.
     */
    private final List items;
    private final int defaultIcon;

    public NavAdapter(BaseActivity activity, List items, int defaultIcon) {
        this.activity = activity;
        this.items = items;
        this.defaultIcon = defaultIcon;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        RowHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.nav_icon);
            label = (TextView) row.findViewById(R.id.nav_label);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_row, parent, false);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final NavItem item = (NavItem) items.get(position);
        holder.label.setText(item.getLabel());
        holder.icon.setImageResource(item.getIcon() != 0 ? item.getIcon() : defaultIcon);
        // The listener is replaced on every bind and captures the item for this position, so a
        // recycled row opens the screen it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is started first; the drawer is closed only afterwards.
                activity.startScreen(item.getScreen());
                activity.closeDrawerDelayed();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
