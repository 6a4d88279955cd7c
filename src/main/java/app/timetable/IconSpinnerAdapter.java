/*
 * Adapts a list of class records for a spinner, showing each with its subject icon and colour. The
 * collapsed box shows only the name over a tinted background. Each dropdown row shows the name and
 * teacher over a solid background colour, and both kinds inflate a new view on every call.
 */
package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ClassRecord;
import app.scheduler2.SubjectResources;

import com.zalririx.app.scheduler.R;

import java.util.List;

public class IconSpinnerAdapter extends ArrayAdapter<ClassRecord>
{

    SubjectResources iconRegistry;
    /**
     * The same list passed to the ArrayAdapter, so positions read from it match the adapter's
     * count.
     */
    List<ClassRecord> items;

    public IconSpinnerAdapter(Context context,
                              List<ClassRecord> items)
    {
        super(context,
              R.layout.icon_selector_spinner_box,
              items);
        this.iconRegistry = SubjectResources.getInstance(context);
        this.items = items;
    }

    @Override
    public View getDropDownView(final int position,
                                @Nullable final View convertView,
                                @NonNull final ViewGroup parent)
    {
        final View view
          = LayoutInflater.from(getContext())
          .inflate(R.layout.icon_selector_spinner_item, parent, false);

        TextView nameView = view.findViewById(R.id.spinner_item_name);
        ImageView iconView = view.findViewById(R.id.spinner_item_icon);

        ClassRecord classRecord = this.items.get(position);
        // A record named Physics with teacher A shows as "Physics (A)".
        nameView.setText(String.format("%s (%s)", classRecord.name, classRecord.teacher));
        iconView.setImageResource(iconRegistry.subjectIcons.getIconResource(classRecord.icon));
        // colour must be a valid index into SubjectResources.colourResIds, in both the box and the
        // dropdown rows.
        view.setBackgroundColor(
          androidx.core.content.ContextCompat.getColor(getContext(),
                                               SubjectResources.colourResIds[classRecord.colour])
        );
        return view;
    }

    @Override
    public View getView(final int position,
                        @Nullable final View convertView,
                        @NonNull final ViewGroup parent)
    {
        View view
          = LayoutInflater.from(getContext())
          .inflate(R.layout.icon_selector_spinner_box, parent, false);

        TextView nameView = view.findViewById(R.id.spinner_item_name);
        ImageView iconView = view.findViewById(R.id.spinner_item_icon);
        ClassRecord classRecord = this.items.get(position);
        nameView.setText(classRecord.name);
        iconView.setImageResource(iconRegistry.subjectIcons.getIconResource(classRecord.icon));

        // Tinting recolours the box layout's own background drawable, while the dropdown rows get
        // a flat setBackgroundColor.
        view.setBackgroundTintList(
          androidx.core.content.ContextCompat.getColorStateList(getContext(),
                                               SubjectResources.colourResIds[classRecord.colour])
        );
        return view;
    }
}
