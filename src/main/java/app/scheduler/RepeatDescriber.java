/*
 * Turns recurrence rules into an English sentence such as "Repeats every day", with ordinalSuffix
 * supplying st, nd, rd or th for day numbers. Weekday names come from an app string array indexed
 * by the start's day of week minus one, and month names come from the default locale. A single
 * rule is described by its day or month interval. Several rules are described as a list of the
 * weekdays on which their weekly rules start.
 */
package app.scheduler;

import android.content.Context;

import app.model.Recurrence;

import com.zalririx.app.scheduler.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class RepeatDescriber {

    public static String ordinalSuffix(int n) {
        // 11, 12 and 13 take th despite ending in 1 to 3; other numbers follow their last digit,
        // so 21 gives st, 22 gives nd and 104 gives th.
        if (n >= 11 && n <= 13) {
            return "th";
        } else {
            switch (n % 10) {
                case 1:
                    return "st";
                case 2:
                    return "nd";
                case 3:
                    return "rd";
                default:
                    return "th";
            }
        }
    }

    public static String describeRepeat(Context context, List<Recurrence> recurrences){
        String [] weekDays = context.getResources().getStringArray(R.array.week_days_names);
        String [] months = DateFormatSymbols.getInstance().getMonths();

        StringBuilder builder = new StringBuilder("Repeats ");
        // An empty list skips both branches and returns just "Repeats " with its trailing space.
        if(recurrences.size() == 1){
            Recurrence recurrence = recurrences.get(0);
            // A positive day interval takes precedence; months are looked at only when days is 0
            // or negative.
            if(recurrence.days > 0){
                if(recurrence.days == 1){
                    builder.append("every day");
                } else if(recurrence.days == 7){
                    // An interval of seven days is read as the weekday of the start, so it becomes
                    // "on every" plus that day's name.
                    builder.append("on every ");
                    builder.append(weekDays[recurrence.start.getDayOfWeek()-1]);
                } else {
                    builder.append("every ");
                    builder.append(recurrence.days);
                    builder.append(" days");
                }
            }
            else if (recurrence.months > 0){
                String postDate;
                if(recurrence.months == 1){
                    postDate = "every month";
                } else if(recurrence.months == 12){
                    // getMonths is indexed from 0 for January, so month of year 3 reads months[2].
                    postDate = "every " + months[recurrence.start.getMonthOfYear()-1];
                } else if(recurrence.months % 12 == 0){
                    // Whole years: months 24 with a start on day 5 of month 3 gives "Repeats on
                    // 5th date, March every 2 years" in an English locale.
                    postDate = months[recurrence.start.getMonthOfYear()-1] +
                            " every "+(recurrence.months / 12)+" years";
                } else {
                    postDate = "every "+recurrence.months+" months";
                }
                builder.append("on ");
                builder.append(recurrence.start.getDayOfMonth());
                builder.append(RepeatDescriber.ordinalSuffix(recurrence.start.getDayOfMonth()));
                builder.append(" date, ");
                builder.append(postDate);
            }
        }
        else if(recurrences.size() > 1){
            // Days 0 also passes the %7 test, so a rule with no day interval counts as weekly
            // here.
            List<Recurrence> weeklyRecurs = new ArrayList<>();
            for (Recurrence r : recurrences) {
                if(r.days % 7 == 0){
                    weeklyRecurs.add(r);
                }
            }
            builder.append("every ");
            // Exactly two weekly rules are read as the first and second weekday joined by "and",
            // with no interval phrase.
            if(weeklyRecurs.size() == 2){
                builder.append(weekDays[weeklyRecurs.get(0).start.getDayOfWeek()-1]);
                builder.append(" and ");
                builder.append(weekDays[weeklyRecurs.get(1).start.getDayOfWeek()-1]);
            } else {
                String postDate = "";
                // With no weekly entry nothing is listed. The first entry's interval stands for all
                // of them: days 14 gives " of every 2nd week".
                if(!weeklyRecurs.isEmpty() && weeklyRecurs.get(0).days != 7){
                    postDate = " of every " +
                            (weeklyRecurs.get(0).days / 7 )+ordinalSuffix((int) weeklyRecurs.get(0).days / 7) + " week";
                }
                for (int i = 0; i < weeklyRecurs.size(); i++) {
                    Recurrence r = weeklyRecurs.get(i);
                    builder.append(weekDays[r.start.getDayOfWeek()-1]);
                    // Names are separated by ", ", with " & " before the last, so three rules give
                    // "A, B & C".
                    if(i != weeklyRecurs.size()-1){
                        if(i == weeklyRecurs.size()-2)
                            builder.append(" & ");
                        else builder.append(", ");
                    }
                }
                builder.append(postDate);
            }
        }
        return builder.toString();
    }


}
