/*
 * Lombok value class holding a start and end date, which the order-history thunks read as a
 * DateRange3.
 */
package app.trade;

import java.time.LocalDate;

@lombok.Value
@lombok.Builder
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
public class ExecutedOrderHistoryRequestImpl implements DateRange3 {
    private final LocalDate startDate;
    private final LocalDate endDate;

}
