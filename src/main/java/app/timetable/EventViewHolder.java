/*
 * Binds one agenda row into a recycled view: either a divider label or an event card. For an event
 * it fills the day, short month name, title, relative-day text, background tint, recurring marker,
 * status icon and class icon. Taps on the card body go to an EventActions listener. Views are
 * looked up by id on every bind rather than kept in fields.
 */
package app.timetable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.scheduler.EventActions;
import app.model.ClassRecord;
import app.model.Event;
import app.scheduler2.SubjectResources;

import com.zalririx.app.scheduler.R;

import java.text.DateFormatSymbols;

import org.joda.time.DateTime;

class EventViewHolder extends RecyclerView.ViewHolder {

    public void bind(AgendaAdapter.AgendaItem item, Context context, EventActions actionListener) {
        // item type 1 is a separator row, 0 an event row
        switch (item.type) {
            // Types other than 0 and 1 match no case and leave the row's views as they were.
            case 1:
                ((TextView) itemView.findViewById(R.id.eventsView_divider_label)).setText(item.header);
                break;
            case 0:
                LinearLayout eventBody = itemView.findViewById(R.id.eventsView_event_body);
                TextView eventDateBox = itemView.findViewById(R.id.eventsView_event_date);
                TextView eventMonthBox = itemView.findViewById(R.id.eventsView_event_month);
                TextView eventTitleLabel = itemView.findViewById(R.id.eventsView_event_title);
                TextView eventClassNameLabel
                        = itemView.findViewById(R.id.eventsView_event_className);
                TextView eventDaysTextLabel
                        = itemView.findViewById(R.id.eventsView_event_dateRelative);
                ImageView eventStatusIndicator = itemView.findViewById(R.id.eventsView_event_status);
                ImageView eventRecurringIndicator = itemView.findViewById(R.id.eventsView_event_repeat);
                ImageView eventClassIcon = itemView.findViewById(R.id.eventsView_event_classIcon);

                Event event = item.event;
                eventDateBox.setText(String.valueOf(event.date.getDayOfMonth()));
                // getMonthOfYear is 1-based and the short-month array is 0-based, so March (3)
                // reads index 2. The name is upper-cased in the default locale.
                eventMonthBox.setText(
                        DateFormatSymbols.getInstance().getShortMonths()[event.date.getMonthOfYear()
                                - 1]
                                .toUpperCase()
                );
                eventTitleLabel.setText(event.title);
                eventDaysTextLabel.setText(event.describeDaysWithCount(context));
                eventBody.setBackgroundTintList(
                        androidx.core.content.ContextCompat.getColorStateList(context, event.getColorRes())
                );

                // INVISIBLE keeps the marker's space, unlike GONE, so the layout does not shift
                // between recurring and one-off events.
                eventRecurringIndicator.setVisibility(
                        event.recurring ? View.VISIBLE : View.INVISIBLE);

                // Only type 0 events show a status icon, and every other type hides it with GONE.
                if (event.type == 0) {
                    eventStatusIndicator.setVisibility(View.VISIBLE);
                    // status 0 pending, 1 done, 3 cancelled
                    switch (event.getStatusCode()) {
                        case 0:
                            // A pending event whose date is already before now shows as overdue
                            // with the error icon, and otherwise with the timelapse icon.
                            if (event.date.isBefore(
                                    DateTime.now())) {
                                eventStatusIndicator.setImageTintList(androidx.core.content.ContextCompat.getColorStateList(itemView.getContext(), R.color.event_status_overdue));
                                eventStatusIndicator
                                        .setImageDrawable(
                                                itemView.getContext().getDrawable(R.drawable.ic_baseline_error_24));
                            } else {
                                eventStatusIndicator.setImageTintList(androidx.core.content.ContextCompat.getColorStateList(itemView.getContext(), R.color.event_status_pending));
                                eventStatusIndicator
                                        .setImageDrawable(
                                                itemView.getContext().getDrawable(R.drawable.ic_outline_timelapse_24));
                            }
                            break;
                        case 1:
                            eventStatusIndicator.setImageTintList(androidx.core.content.ContextCompat.getColorStateList(itemView.getContext(), R.color.event_status_done));
                            eventStatusIndicator
                                    .setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_check_circle_black));
                            break;
                        case 3:
                            eventStatusIndicator.setImageTintList(androidx.core.content.ContextCompat.getColorStateList(itemView.getContext(), R.color.event_status_cancelled));
                            eventStatusIndicator
                                    .setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_round_cancel_24));
                            break;

                        // Any other status code, such as 2, hides the indicator.
                        default:
                            eventStatusIndicator.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    eventStatusIndicator.setVisibility(View.GONE);
                }

                ClassRecord classRecord = event.getClassRecord();

                // An event without a class record clears the icon and the name, so a recycled row
                // never keeps the previous event's class.
                if (classRecord != null) {
                    int resId
                            = SubjectResources.getInstance(context).subjectIcons
                            .getIconResource(classRecord.icon);
                    eventClassIcon.setImageDrawable(itemView.getContext().getDrawable(resId));
                    eventClassNameLabel.setText(classRecord.name);
                } else {
                    eventClassIcon.setImageDrawable(null);
                    eventClassNameLabel.setText("");
                }

                eventBody.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (actionListener != null) {
                            // The position is read at click time with getBindingAdapterPosition,
                            // so it reflects moves since binding. When actionListener is null the
                            // tap is ignored.
                            actionListener.onEventClick(itemView, getBindingAdapterPosition(), item.event);
                        }
                    }
                });
                break;
        }
    }

    public EventViewHolder(
            @NonNull View view) {
        super(view);

    }
}
