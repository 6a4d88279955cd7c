/*
 * Checks Recurrence.occursOn for a rule that repeats every few days and for one that repeats every
 * few months.
 */
package app.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

public class RecurrenceTest {
    @Test
    public void everyNDaysFromTheStartDayOnly() {
        // With a 7-day step the rule matches the start day and whole multiples of 7 days after it
        // (four weeks on here). It does not match the next day or the week before the start.
        Recurrence weekly = new Recurrence(0, 1, new DateTime(2024, 3, 4, 9, 30), 7, 0);
        assertTrue(weekly.occursOn(new LocalDate(2024, 3, 4)));
        assertTrue(weekly.occursOn(new LocalDate(2024, 4, 1)));
        assertFalse(weekly.occursOn(new LocalDate(2024, 3, 5)));
        assertFalse(weekly.occursOn(new LocalDate(2024, 2, 26)));
    }

    @Test
    public void everyNMonthsOnTheSameDayOfMonth() {
        Recurrence quarterly = new Recurrence(0, 1, new DateTime(2023, 11, 15, 0, 0), 0, 3);
        // A 3-month step from the 15th matches the 15th three months later, but not two months
        // later and not the day after.
        assertTrue(quarterly.occursOn(new LocalDate(2024, 2, 15)));
        assertFalse(quarterly.occursOn(new LocalDate(2024, 1, 15)));
        assertFalse(quarterly.occursOn(new LocalDate(2024, 2, 16)));
    }
}
