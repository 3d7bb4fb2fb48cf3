/*
 * Read-only contract for a range given by a start date and an end date.
 */
package app.trade;

import java.time.LocalDate;

public interface DateRange3 {

    LocalDate getStartDate();
    LocalDate getEndDate();
}
