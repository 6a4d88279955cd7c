/*
 * Feeds a ListView-style widget rows built from a callback instead of a stored list. getView asks
 * ItemCallback for the item at each index, fills a recycled or new row with its icon, title,
 * background and arrow, and sends clicks back to the same callback. The row count is fixed when
 * the adapter is built.
 */
package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

public class IconListAdapter extends BaseAdapter {

    private final ItemCallback callback;
    private final Context context;
    /**
     * getCount returns this unchanged, so the callback must give a non-null item for every index
     * from 0 to count minus 1.
     */
    private final int count;

    public IconListAdapter(Context context, ItemCallback callback, int itemCount){
        this.callback = callback;
        this.count = itemCount;
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        IconListItem item = callback.getItemAt(i);

        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_single_line_icon_list, viewGroup, false);
        }

        // An iconRes of -1 hides the icon, and any other value is loaded as a drawable and shown,
        // as a recycled row may come with the icon hidden.
        if(item.iconRes != -1) {
            ((ImageView)view.findViewById(R.id.single_line_icon_item_icon))
                    .setImageDrawable(context.getDrawable(item.iconRes));
            view.findViewById(R.id.single_line_icon_item_icon).setVisibility(View.VISIBLE);
        } else
            ((ImageView)view.findViewById(R.id.single_line_icon_item_icon))
                    .setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.single_line_icon_item_title)).setText(item.title);

        // A backgroundRes of -1 gives the layout's own background, which is none.
        if(item.backgroundRes != -1)
            view.findViewById(R.id.single_line_icon_item_bg)
                    .setBackgroundColor(ContextCompat.getColor(context, item.backgroundRes));
        else
            view.findViewById(R.id.single_line_icon_item_bg).setBackground(null);

        // Visibility is set both ways because a recycled row keeps whatever the last item left.
        view.findViewById(R.id.single_line_icon_item_arrow).setVisibility(item.arrowVisible ? View.VISIBLE : View.GONE);


        // A fresh listener is set on each call, replacing the recycled row's old one, so a click
        // reports the item and index of the current bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClick(view, item, i);
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds one row's content; iconRes and backgroundRes take -1 to mean no icon and no
     * background.
     */
    public static class IconListItem {
        public String title;
        public int iconRes;
        public int backgroundRes;
        public boolean arrowVisible;

        public IconListItem(String title, int iconRes,
                            int bgRes, boolean arrowVisible) {
            this.title = title;
            this.iconRes = iconRes;
            this.backgroundRes = bgRes;
            this.arrowVisible = arrowVisible;
        }
    }

    /**
     * getItemAt runs on every getView call, including rebinds of rows already shown, and
     * onItemClick receives the row view, the item and its index.
     */
    public interface ItemCallback {
        IconListItem getItemAt(int i);
        void onItemClick(View view, IconListItem item, int i);
    }
}
