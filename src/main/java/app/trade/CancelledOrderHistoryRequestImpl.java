package app.trade;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Immutable value; the package-private constructor means other packages can only create it via
 * builder().
 */
@Value
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CancelledOrderHistoryRequestImpl implements DateRange3 {
  LocalDate fromDate;
  LocalDate toDate;

  /**
   * Exposes fromDate and toDate under DateRange3's names, unvalidated, so either may be null.
   */
  @Override
  public LocalDate getStartDate() {
    return fromDate;
  }

  @Override
  public LocalDate getEndDate() {
    return toDate;
  }
}
