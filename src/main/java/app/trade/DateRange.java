/*
 * Read-only pair of start and end dates for a date range.
 */
package app.trade;

import java.time.LocalDate;

public interface DateRange {
    LocalDate getStart();
    LocalDate getEnd();
}
