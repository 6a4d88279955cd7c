/*
 * Turns an event request into a single SQLite query string. A constructor fixes the date window,
 * either from a DateRange preset resolved against today or from explicit LocalDate bounds, along
 * with limit, event type, sort order and optionally a field filter and task status. buildQuery
 * then assembles the SQL in one of two shapes: a loop form that walks every day of the window with
 * a recursive CTE, or an occurrence form that computes one occurrence per event from a single
 * reference date. Both shapes share the same joins, WHERE filters and LIMIT/OFFSET, and both read
 * the window through getRangeStart and getRangeEnd, which substitute distant dates for a null
 * bound.
 */
package app.model;

import app.scheduler.DateFormats;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EventQuery {
    /**
     * ASC lists occurrences from earliest to latest and anchors the occurrence query at the range
     * start; DESC lists them from latest to earliest and anchors it at the range end.
     */
    public enum SortOrder {
        LOAD_ORDER_ASC,
        LOAD_ORDER_DESC
    }

    /**
     * Presets are turned into rangeStart/rangeEnd once, in the constructor; a null bound means
     * that side of the window is open.
     */
    public enum DateRange {
        RANGE_INFINITY,
        RANGE_TODAY,
        RANGE_PAST_INFINITY,
        RANGE_FUTURE_INFINITY,
        NEXT_WEEK,
        THIS_WEEK
    }

    /**
     * The preset is resolved against the current date when the object is built, not when the query
     * is built, so an instance kept past midnight keeps the old window. filter stays null and
     * taskStatus stays -1 here.
     */
    public EventQuery(DateRange range, int limit, int eventType, SortOrder order) {
        this.limit = limit;
        this.order = order;
        this.eventType = eventType;
        switch(range) {
            case RANGE_INFINITY: {
                this.rangeStart = null;
                this.rangeEnd = null;
                break;
            }
            case RANGE_TODAY: {
                this.rangeStart = new LocalDate();
                this.rangeEnd   = new LocalDate();
                break;
            }
            case RANGE_PAST_INFINITY: {
                this.rangeStart = null;
                // The past range stops at yesterday, so today's events only fall in RANGE_TODAY or
                // RANGE_FUTURE_INFINITY.
                this.rangeEnd = new LocalDate().minusDays(1);
                break;
            }
            case RANGE_FUTURE_INFINITY: {
                this.rangeStart = new LocalDate();
                this.rangeEnd = null;
                break;
            }
            case NEXT_WEEK: {
                // Joda's getDayOfWeek runs from 1 (Monday) to 7 (Sunday), so adding 7 minus that
                // value lands on the coming Sunday, or on today if today is Sunday. On a Wednesday
                // (3) this adds 4 days, and the window runs from that Sunday to the Sunday after.
                this.rangeStart =  new LocalDate().plusDays(7 - new LocalDate().getDayOfWeek());
                this.rangeEnd = rangeStart.plusDays(7);
                break;
            }
            case THIS_WEEK: {
                // Subtracting the day-of-week number goes back to the previous Sunday: a Wednesday
                // (3) goes back 3 days, and a Sunday (7) goes back a full 7 days rather than
                // staying on today.
                this.rangeStart =  new LocalDate().minusDays(new LocalDate().getDayOfWeek());
                this.rangeEnd = rangeStart.plusDays(7);
                break;
            }
        }
    }

    /**
     * Takes explicit bounds; either may be null to leave that side open.
     */
    public EventQuery(LocalDate rangeStart, LocalDate rangeEnd, int limit, int eventType, SortOrder order) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.limit = limit;
        this.eventType = eventType;
        this.order = order;
    }

    /**
     * When non-null, buildFilterClause joins Event_Fields and restricts the results by the field's
     * type and/or value.
     */
    private Field filter = null;
    /**
     * Delegates the window to the preset constructor and then adds the filter; a taskStatus of -1
     * adds no task condition.
     */
    public EventQuery(DateRange range, int limit, int eventType, SortOrder order, Field filter, int taskStatus) {
        this(range,limit,eventType,order);
        this.filter = filter;
        this.taskStatus = taskStatus;
    }

    public EventQuery(LocalDate rangeStart, LocalDate rangeEnd, int limit, int eventType, SortOrder order, Field filter, int taskStatus) {
        this(rangeStart,rangeEnd,limit,eventType,order);
        this.filter = filter;
        this.taskStatus = taskStatus;
    }

    public LocalDate rangeStart;
    public LocalDate rangeEnd;
    /**
     * offset is set by no constructor, so callers assign it for paging. limit and offset are
     * emitted only when they are positive, so 0 means no LIMIT or OFFSET at all.
     */
    public int limit, offset = 0;
    public SortOrder order;
    public int eventType;
    private int taskStatus = -1;

    /**
     * A null start is replaced by 1 January 1900 at 00:00:00 (the remaining fields of now are
     * kept). A set start is given at the start of its day. Both query builders wrap the returned
     * string in SQLite Date().
     */
    public String getRangeStart() {
        if(rangeStart == null)
            return DateTime.now().withYear(1900).withDayOfYear(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).toString(DateFormats.isoDateTimeFormat);
        else
            return rangeStart.toDateTimeAtStartOfDay().toString(DateFormats.isoDateTimeFormat);
    }

    /**
     * A null end is replaced by day 364 of year 2100 at 23:59:59. A set end is also given at the
     * start of its day; the occurrence condition appends 23:59:59 itself, so the end day is
     * included.
     */
    public String getRangeEnd() {
        if(rangeEnd == null)
            return DateTime.now().withYear(2100).withDayOfYear(364).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).toString(DateFormats.isoDateTimeFormat);
        else
            return rangeEnd.toDateTimeAtStartOfDay().toString(DateFormats.isoDateTimeFormat);
    }

    /**
     * The recursive CTE named for yields one row per day, inclusive of both bounds: counting up
     * from the start for ASC, or down from the end for DESC. A three-day window gives three rows.
     * Events is cross-joined with it, giving one row per event per day, and buildDateCondition
     * later keeps only the days on which an event occurs.
     */
    private String buildLoopQuery(boolean count) {
        String result;
        if(order == SortOrder.LOAD_ORDER_ASC)
            result = "WITH RECURSIVE for(current_loop_date) AS (VALUES(Date('" + getRangeStart() + "')) UNION ALL SELECT Date(current_loop_date,'+1 days') FROM for WHERE current_loop_date < Date('" + getRangeEnd() + "')) ";
        else
            result = "WITH RECURSIVE for(current_loop_date) AS (VALUES(Date('" + getRangeEnd() + "')) UNION ALL SELECT Date(current_loop_date,'-1 days') FROM for WHERE current_loop_date > Date('" + getRangeStart() + "')) ";
        // In count mode COUNT(*) takes the place of the event columns. The CASE column is still
        // emitted, because the task join and the GROUP BY refer to Event_Occurring_Date.
        if(count)
            result += "SELECT COUNT(*)  AS Event_Count,";
        else
            result += "SELECT Events.*,";
        // A one-off event keeps its own timestamp; a recurring event gets the loop day with the
        // event's time of day appended.
        result += "CASE WHEN Event_Recurring=0 THEN Event_Timestamp WHEN Event_Recurring=1 THEN current_loop_date||strftime(' %H:%M:%S', Event_Timestamp) END Event_Occurring_Date";
        result += ", task_status.*";
        // The FROM list stops here so that buildQuery can append the LEFT JOINs that supply
        // recurrence_* and task_status columns.
        result += " FROM Events, for";
        return result;
    }

    /**
     * The single-row const CTE holds both bounds. For ASC, a past recurring event is projected
     * forward from recurrence_start. round(x-0.5) acts as a floor on the positive period ratio: if
     * start plus that many periods equals the reference, the reference day is used. Otherwise
     * round(x+0.5) gives the next period after it. Example: every 7 days, reference 10 days after
     * the start: 10/7≈1.43, floor 1 gives day 7, which does not match, so round(1.93)=2 gives day
     * 14. Months are handled the same way using month+12*year indices.
     */
    private String buildOccurrenceQuery(boolean count) {
        // reference date: range start for ascending order, range end for descending order
        String start;
        if(order == SortOrder.LOAD_ORDER_ASC)
            start = "const.range_start";
        else
            start = "const.range_end";
        String result = "WITH const AS (SELECT Date('" + getRangeStart() + "') AS range_start, Date('" + getRangeEnd() + "') AS range_end) ";
        if(count)
            result += "SELECT COUNT(*)  AS Event_Count,";
        else
            result += "SELECT Events.*,";
        result += "CASE WHEN Event_Recurring=0 THEN Event_Timestamp";
        if(order == SortOrder.LOAD_ORDER_ASC) {
            // Ascending order tries the event's own timestamp first, then recurrence_start, and
            // only then the periodic projection, so an event that has not yet started keeps its
            // first date.
            result += " WHEN date(Event_Timestamp) >= " + start +
                    " THEN Event_Timestamp WHEN date(recurrence_start) >= " + start +
                    " THEN date(recurrence_start)||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN recurrence_days>0 AND (date(recurrence_start, '+'||((round(((julianday(" + start + ")-julianday(recurrence_start))/recurrence_days)-0.5))*recurrence_days)||' days')=date(" + start + ")) " +
                    "THEN date(" + start + ")||strftime(' %H:%M:%S', Event_Timestamp) WHEN recurrence_days>0 THEN date(recurrence_start, '+'||((round(((julianday(" + start + ")-julianday(recurrence_start))/recurrence_days)+0.5))*recurrence_days)||' days')||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN recurrence_months>0 AND (date(recurrence_start, '+'||(round((((strftime('%m',  " + start + ") + 12*strftime('%Y', " + start + "))-(strftime('%m',  recurrence_start) + 12*strftime('%Y', recurrence_start)))/recurrence_months)-0.5)*recurrence_months)||' month')=date(" + start + ")) " +
                    "THEN date(" + start + ")||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN recurrence_months>0 THEN date(recurrence_start, '+'||(round((((strftime('%m',  " + start + ") + 12*strftime('%Y', " + start + "))-(strftime('%m',  recurrence_start) + 12*strftime('%Y', recurrence_start)))/recurrence_months)+0.5)*recurrence_months)||' month')||strftime(' %H:%M:%S', Event_Timestamp)";
        } else {
            // The descending branch mirrors the ascending one, looking for the latest occurrence
            // on or before the reference: the floored multiple of the period once at least one
            // full period has passed, otherwise recurrence_start, otherwise Event_Timestamp if it
            // is not after the reference.
            result += " WHEN recurrence_days>0 AND (date(recurrence_start, '+'||((round(((julianday(" + start + ")-julianday(recurrence_start))/recurrence_days)+0.5))*recurrence_days)||' days')<=date(" + start + ")) " +
                    "THEN date(" + start + ")||strftime(' %H:%M:%S', Event_Timestamp) WHEN recurrence_days>0 AND ((round(((julianday(" + start + ")-julianday(recurrence_start))/recurrence_days)-0.5))*recurrence_days) >= recurrence_days THEN date(recurrence_start, '+'||((round(((julianday(" + start + ")-julianday(recurrence_start))/recurrence_days)-0.5))*recurrence_days)||' days')||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN recurrence_months>0 AND (date(recurrence_start, '+'||(round((((strftime('%m',  " + start + ") + 12*strftime('%Y', " + start + "))-(strftime('%m',  recurrence_start) + 12*strftime('%Y', recurrence_start)))/recurrence_months)+0.5)*recurrence_months)||' month')<=date(" + start + ")) " +
                    "THEN date(" + start + ")||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN recurrence_months>0 AND (round((((strftime('%m',  " + start + ") + 12*strftime('%Y', " + start + "))-(strftime('%m',  recurrence_start) + 12*strftime('%Y', recurrence_start)))/recurrence_months)-0.5)*recurrence_months) >= recurrence_months " +
                    "THEN date(recurrence_start, '+'||(round((((strftime('%m',  " + start + ") + 12*strftime('%Y', " + start + "))-(strftime('%m',  recurrence_start) + 12*strftime('%Y', recurrence_start)))/recurrence_months)-0.5)*recurrence_months)||' month')||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN date(recurrence_start) <= " + start + " THEN date(recurrence_start)||strftime(' %H:%M:%S', Event_Timestamp)" +
                    " WHEN date(Event_Timestamp) <= " + start + " THEN Event_Timestamp";
        }
        // Event_Occurring_Date is NULL for rows no branch matches, and such rows fall outside the
        // BETWEEN test in buildDateCondition.
        result += " END Event_Occurring_Date";
        result += ", task_status.*";
        result += " FROM Events, const";
        return result;
    }

    /**
     * In loop mode a row is kept when the event's timestamp falls on the loop day, or when the
     * event recurs, the loop day is on or after recurrence_start, and either the day gap divides
     * by recurrence_days or the month gap divides by recurrence_months on the same day of the
     * month. Otherwise the computed occurrence must lie between the range bounds, with both end
     * days included.
     */
    private String buildDateCondition(boolean loop, boolean count) {
        String result = "";
        if(loop) {
            result += "((Event_Timestamp=current_loop_date||strftime(' %H:%M:%S', Event_Timestamp)) OR (Event_Recurring=1 AND date(recurrence_start)<=date(current_loop_date) AND (((julianday(current_loop_date)-julianday(recurrence_start))%recurrence_days = 0) OR ((strftime('%m', current_loop_date)+12*strftime('%Y',current_loop_date)-strftime('%m', recurrence_start)-12*strftime('%Y',recurrence_start))%recurrence_months=0 AND strftime('%d',current_loop_date)=strftime('%d',recurrence_start)))))";
        }
        else
            result += "Event_Occurring_Date BETWEEN datetime(const.range_start||' 00:00:00') AND datetime(const.range_end||' 23:59:59')";
        // Loop rows are grouped by event and day to collapse duplicates; a non-loop count is
        // grouped per event, giving one row per event.
        if(loop)
            result += " GROUP BY Event_ID,Event_Occurring_Date";
        else if(count)
            result += " GROUP BY Event_ID";
        return result;
    }

    /**
     * The caller must ensure filter is non-null. The clause opens WHERE and ends each condition
     * with AND, so buildQuery can keep appending. A type of -1 skips the type test; a null or
     * empty value skips the value test. Single quotes are doubled so the value stays one SQL
     * string literal.
     */
    private String buildFilterClause() {
        String result = "";
        result += " INNER JOIN Event_Fields ON Event_Fields.Field_Event_ID=Events.Event_ID";
        result += " WHERE ";
        if(filter.type != -1) result += "Event_Fields.Field_Type=" + filter.type + " AND ";
        if(filter.value != null && !filter.value.isEmpty()) result += "Event_Fields.Field_Value='" + filter.value.replace("'", "''") + "' AND ";
        return result;
    }

    /**
     * The pieces are joined in a fixed order: optional wrapper, select, joins, WHERE filters each
     * ending in AND, and the date condition last, which closes that AND chain.
     */
    public String buildQuery(boolean count, boolean loop) {
        String query = "";
        // The event query is wrapped so that the outer GROUP BY keeps one row per event, the one
        // with the nearest occurrence (MIN for ascending, MAX for descending order); LIMIT/OFFSET
        // then apply to the sorted events.
        if(!loop && !count)
            query += "SELECT a.*, " + (order == SortOrder.LOAD_ORDER_ASC ? "MIN" : "MAX") + "(Event_Occurring_Date) FROM (";

        if(loop)
            query += buildLoopQuery(count);
        else
            query += buildOccurrenceQuery(count);

        // The join is a LEFT JOIN, so a non-recurring event still appears, with NULL recurrence
        // columns.
        query += " LEFT JOIN event_recurrence ON event_recurrence.recurrence_event_id=Events.Event_ID";
        // Task status is matched per occurrence day, so each occurrence of a recurring task
        // carries its own status row.
        query += " LEFT JOIN task_status ON task_event_id=Event_ID AND Date(task_due) = Date(Event_Occurring_Date)";

        if(filter != null)
            query += buildFilterClause();
        else
            query += " WHERE ";

        if(eventType != -1)
            query += "Event_Type=" + eventType + " AND ";
        if(taskStatus != -1) {
            // Status 0 also matches occurrences with no task_status row at all, since the LEFT
            // JOIN leaves those columns NULL.
            if(taskStatus == 0)
                query += "(task_status=0 OR task_status IS NULL)";
            else
                query += "task_status=" + taskStatus;
            query += " AND ";
        }

        // The date condition is always appended, so there is never a dangling AND or an empty
        // WHERE.
        query += buildDateCondition(loop, count);

        if(loop)
            query += " ORDER BY Event_Occurring_Date " + (order == SortOrder.LOAD_ORDER_ASC ? "ASC" : "DESC");
        else
            query += " ORDER BY Event_Occurring_Date " + (order == SortOrder.LOAD_ORDER_ASC ? "DESC" : "ASC");
        // This closes the wrapper opened at the top; LIMIT and OFFSET below then apply to the
        // grouped, per-event result.
        if(!loop && !count)
             query += ") a GROUP BY Event_ID ORDER BY Event_Occurring_Date " + (order == SortOrder.LOAD_ORDER_ASC ? "ASC" : "DESC");
        if(limit > 0)
            query += " LIMIT " + limit;
        if(offset > 0)
            query += " OFFSET " + offset;  
        System.out.println("query: " + query);
        return query;
    }

}
