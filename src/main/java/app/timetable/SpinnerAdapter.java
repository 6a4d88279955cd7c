/*
 * Adapts a list of SpinnerItem entries for a Spinner, with the closed view and the drop-down rows
 * both built by bindView on the same layout. getView shows the trailing arrow as set by
 * setShowArrow, while getDropDownView never shows it. Items are read by position from the list
 * passed to the constructor.
 */
package app.timetable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<SpinnerAdapter.SpinnerItem> {
    List<SpinnerItem> items;
    boolean showArrow = true;

    public SpinnerAdapter(Context context, List<SpinnerAdapter.SpinnerItem> items) {
        super(context, R.layout.item_multiline_listtile_spinner, items);
        this.items = items;
    }

    /**
     * Reuses convertView when given and sets every part both ways, icon, arrow, background and
     * subtitle, since a recycled view keeps the last item's state.
     */
    public View bindView(SpinnerItem item, View view, ViewGroup parent, boolean showArrow){
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(view == null){
            view = inflater.inflate(R.layout.item_multiline_listtile_spinner,
                    parent, false);
        }

        ImageView leadingIcon = view.findViewById(R.id.listTile_spinnerItem_icon);

        ImageView arrow = view.findViewById(R.id.listTile_spinnerItem_arrow);


        TextView titleView = view.findViewById(R.id.listTile_spinnerItem_title);
        TextView subtitleView = view.findViewById(R.id.listTile_spinnerItem_subtitle);

        titleView.setText(item.title);
        subtitleView.setText(item.subtitle);

        arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);

        if(item.iconRes == -1)
            leadingIcon.setVisibility(View.GONE);
        else {
            Drawable drawable = getContext().getDrawable(item.iconRes);
            // Each icon is tinted to the theme's on-surface colour, whatever colour the drawable
            // has.
            drawable.setTint(ContextCompat.getColor(getContext(), R.color.theme_onSurface));
            leadingIcon.setImageDrawable(drawable);
            leadingIcon.setVisibility(View.VISIBLE);
        }

        // A backgroundRes of -1 gives the layout's own background, which is none.
        if(item.backgroundRes != -1)
            view.setBackgroundColor(ContextCompat.getColor(getContext(), item.backgroundRes));
        else
            view.setBackground(null);

        // subtitle must not be null since its length is read; an empty string hides the subtitle
        // line so the title stands alone.
        subtitleView.setVisibility(item.subtitle.length() == 0 ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Only the closed view reads this flag, and it takes effect the next time getView runs.
     */
    public void setShowArrow(boolean showArrow){
        this.showArrow = showArrow;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        return bindView(items.get(position), convertView, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(items.get(position), convertView, parent, showArrow);
    }

    /**
     * iconRes of -1 hides the icon and backgroundRes of -1 removes the background; any other value
     * must be a drawable or colour resource.
     */
    public static class SpinnerItem {
        public String title;
        public String subtitle;
        public int iconRes;
        public int backgroundRes;

        public SpinnerItem(String title, String subtitle, int iconRes,
                           int bgRes) {
            this.title = title;
            this.subtitle = subtitle;
            this.iconRes = iconRes;
            this.backgroundRes = bgRes;
        }
    }
}
