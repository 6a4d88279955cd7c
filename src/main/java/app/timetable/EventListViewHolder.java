/*
 * Binds one row of an event list: either a header with a title, or an event row with its title,
 * day count, date, class name and status icons. The constructor looks up only the views for the
 * given viewType, so bind must be used on event rows and bindHeader on header rows. bind sets
 * every colour, visibility and icon from the Event on each call, because a recycled holder still
 * carries the last event's look. Past events that have a nonzero status or are not type 0 are
 * drawn in the past colours unless pinned.
 */
package app.timetable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.R;

import org.joda.time.DateTime;

import app.model.Event;
import app.scheduler.DateFormats;

/**
 * Holds both row kinds. Only the views for its viewType are looked up, and the others stay null.
 */
class EventListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set only in header holders.
     */
    TextView headerTitle;

    LinearLayout body;
    TextView titleView, daysView, dateView, classView, daysTextView;
    ImageView doneIcon, repeatIcon, pinIcon;

    /**
     * The row kind given at creation; it decides which view fields are non-null.
     */
    int viewType;
    public EventListViewHolder(View itemView, int viewType) {

        super(itemView);

        this.viewType = viewType;

        // 0 is an event row and 1 is a header row.
        switch (viewType) {
            case 0:
                this.body = itemView.findViewById(R.id.event_template_body);
                this.titleView = itemView.findViewById(R.id.event_template_title);
                this.daysView = itemView.findViewById(R.id.event_template_days);
                this.daysTextView = itemView.findViewById(R.id.event_template_days_text);
                this.dateView = itemView.findViewById(R.id.event_template_date);
                this.classView = itemView.findViewById(R.id.event_template_class);
                this.doneIcon = itemView.findViewById(R.id.event_template_done);
                this.repeatIcon = itemView.findViewById(R.id.event_template_repeat);
                this.pinIcon = itemView.findViewById(R.id.event_template_pin);
                break;
            case 1:
                headerTitle = itemView.findViewById(R.id.event_header_title);
        }
    }

    /**
     * Only for holders created with viewType 0, since the event views are null in header holders.
     */
    public void bind(Event event, Context context) {
        titleView.setText(event.title);
        // Past and future events both show a positive count. For example, daysUntil -3 shows "3".
        daysView.setText(String.valueOf(Math.abs(event.daysUntil())));
        daysTextView.setText(event.describeDays(context));
        dateView.setText(event.date.toString(DateFormats.dayMonthYearFormat));

        // The class name follows the date after a bullet; the text is cleared when there is no
        // class, so a recycled row shows none.
        if (event.getClassRecord() != null)
            classView.setText(" • " + event.getClassRecord().name);
        else
            classView.setText("");

        // The count is hidden when the event is at most one day away in either direction.
        daysView.setVisibility(Math.abs(event.daysUntil()) <= 1 ? View.GONE : View.VISIBLE);

        // The repeat icon takes the past tint whenever daysUntil is negative, without the status
        // and pin checks used for the row colours.
        repeatIcon.setVisibility(event.recurring ? View.VISIBLE : View.GONE);
        if(event.recurring)
            repeatIcon.setImageTintList( ContextCompat.getColorStateList(context,
                    event.daysUntil()<0 ? R.color.event_date_past : R.color.event_date));

        pinIcon.setVisibility(event.pinned?View.VISIBLE:View.GONE);

        // Every view's colour is set in both branches because holders are recycled. A reused row
        // would otherwise keep the past-event colours.
        if(event.daysUntil() < 0 &&( event.type!=0 || event.getStatusCode()!=0 ) && !event.pinned) {
            body.setBackgroundColor(ContextCompat.getColor(context, R.color.event_backround_past));
            daysView.setTextColor(ContextCompat.getColor(context,  R.color.event_days_past));
            daysTextView.setTextColor(ContextCompat.getColor(context,  R.color.event_daysText_past));
            titleView.setTextColor(ContextCompat.getColor(context,  R.color.event_title_past));
            dateView.setTextColor(ContextCompat.getColor(context,  R.color.event_date_past));
            classView.setTextColor(ContextCompat.getColor(context,  R.color.event_class_past));
        }else{
            body.setBackgroundColor(ContextCompat.getColor(context, R.color.event_backround));
            daysView.setTextColor(ContextCompat.getColor(context,  R.color.event_days));
            daysTextView.setTextColor(ContextCompat.getColor(context,  R.color.event_daysText));
            titleView.setTextColor(ContextCompat.getColor(context,  R.color.event_title));
            dateView.setTextColor(ContextCompat.getColor(context,  R.color.event_date));
            classView.setTextColor(ContextCompat.getColor(context,  R.color.event_class));
        }

        // Only type 0 events show a status icon. Other types use INVISIBLE, which keeps the icon's
        // space in the row.
        if(event.type == 0) {
            doneIcon.setVisibility(View.VISIBLE);
            Drawable icon;

            // Status 1 shows the check icon and 3 the cancel icon. Any other status shows the
            // error icon once the date has passed, or the timelapse icon before that.
            switch (event.getStatusCode()) {
                case 1:
                    icon = context.getDrawable(R.drawable.ic_check_circle_black);
                    doneIcon.setColorFilter(ContextCompat.getColor(context, R.color.event_status_done), PorterDuff.Mode.SRC_IN);
                    break;

                case 3:
                    icon = context.getDrawable(R.drawable.ic_round_cancel_24);
                    doneIcon.setColorFilter(ContextCompat.getColor(context, R.color.event_status_cancelled), PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    // This compares the full date-time with the current moment, not the day count
                    // used elsewhere.
                    if(event.date.isBefore(DateTime.now())) {
                        icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_error_24);
                        doneIcon.setColorFilter(ContextCompat.getColor(context, R.color.event_status_overdue), PorterDuff.Mode.SRC_IN);
                    }
                    else {
                        icon = context.getDrawable(R.drawable.ic_outline_timelapse_24);
                        doneIcon.setColorFilter(ContextCompat.getColor(context, R.color.event_status_pending), PorterDuff.Mode.SRC_IN);
                    }
                    break;
            }
            // The colour filter set in the switch stays on the ImageView and applies to this new
            // drawable.
            doneIcon.setImageDrawable(icon);

            // In this branch type is 0, so this tint applies to past, unpinned events with a
            // nonzero status. It must run after the switch to replace the status tint.
            if(event.daysUntil() < 0 &&( event.type!=0 || event.getStatusCode()!=0 ) && !event.pinned)
                doneIcon.setColorFilter(ContextCompat.getColor(context, R.color.event_tick_past), PorterDuff.Mode.SRC_IN);
        }
        else
            doneIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Only for holders created with viewType 1.
     */
    public void bindHeader(String title){
        this.headerTitle.setText(title);
    }
}
