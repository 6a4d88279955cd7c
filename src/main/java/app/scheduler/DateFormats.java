/*
 * Holds shared Joda-Time formatters, each built once from a fixed pattern, plus a URL-matching
 * regular expression kept as a plain string for callers to compile. The fields are public, static
 * and not final, so any code can reassign one for every user. Month and weekday names come out in
 * the JVM's default locale.
 */
package app.scheduler;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {

    public static DateTimeFormatter compactDateTimeFormat = DateTimeFormat.forPattern("yyyyMMddHHmm");
    public static DateTimeFormatter dayMonthYearFormat = DateTimeFormat.forPattern("d MMM yyyy");
    public static DateTimeFormatter dayMonthYearPaddedFormat = DateTimeFormat.forPattern("dd MMM yyyy");
    public static DateTimeFormatter fullDateFormat = DateTimeFormat.forPattern("EEEE, dd MMMM yyyy");
    public static DateTimeFormatter time24Format = DateTimeFormat.forPattern("HH:mm");
    /**
     * hh is the 01 to 12 hour and a is the AM/PM marker, so afternoon times print with PM instead
     * of a 13 to 23 hour.
     */
    public static DateTimeFormatter time12Format = DateTimeFormat.forPattern("hh:mm a");
    public static DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("d MMM yyyy HH:mm");
    public static DateTimeFormatter isoDateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    public static DateTimeFormatter isoDateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
    public static DateTimeFormatter dateTimeAmPmFormat = DateTimeFormat.forPattern("d MMM yyyy hh:mm a");
    public static DateTimeFormatter slashDateFormat = DateTimeFormat.forPattern("dd/MM/yyyy");
    public static String urlPattern = "[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";

}
