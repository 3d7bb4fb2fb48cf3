/*
 * Holds an immutable from/to date range, exposed as start and end through DateRange and made with
 * the nested builder. Either date may be null, and no order between them is checked. Equality and
 * hashing compare both dates and treat null as a value.
 */
package app.trade;

import java.time.LocalDate;

public final class LiquidationHistoryRequest implements DateRange {
    private final LocalDate fromDate;
    private final LocalDate toDate;

    LiquidationHistoryRequest(LocalDate fromDate, LocalDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public static LiquidationHistoryRequestBuilder builder() {
        return new LiquidationHistoryRequestBuilder();
    }

    /**
     * Returns the from date; the history request thunk formats both this and getEnd, so both must
     * be set before a request is sent.
     */
    public LocalDate getStart() {
        return this.fromDate;
    }

    public LocalDate getEnd() {
        return this.toDate;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LiquidationHistoryRequest)) {
            return false;
        } else {
            LiquidationHistoryRequest other = (LiquidationHistoryRequest)o;
            Object this$fromDate = this.getStart();
            Object other$fromDate = other.getStart();
            if (this$fromDate == null) {
                if (other$fromDate != null) {
                    return false;
                }
            } else if (!this$fromDate.equals(other$fromDate)) {
                return false;
            }

            Object this$toDate = this.getEnd();
            Object other$toDate = other.getEnd();
            if (this$toDate == null) {
                if (other$toDate != null) {
                    return false;
                }
            } else if (!this$toDate.equals(other$toDate)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Uses 43 for a null date, so a range with both dates null hashes to (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        int result = 1;
        Object $fromDate = this.getStart();
        result = result * 59 + ($fromDate == null ? 43 : $fromDate.hashCode());
        Object $toDate = this.getEnd();
        result = result * 59 + ($toDate == null ? 43 : $toDate.hashCode());
        return result;
    }

    public String toString() {
        return "LiquidationHistoryRequestImpl(fromDate=" + this.getStart() + ", toDate=" + this.getEnd() + ")";
    }

    public static class LiquidationHistoryRequestBuilder {
        private LocalDate fromDate;
        private LocalDate toDate;

        LiquidationHistoryRequestBuilder() {
        }

        /**
         * Unset dates stay null; nothing here rejects an empty or reversed range.
         */
        public LiquidationHistoryRequest build() {
            return new LiquidationHistoryRequest(this.fromDate, this.toDate);
        }

        public LiquidationHistoryRequestBuilder setToDate(LocalDate toDate) {
            this.toDate = toDate;
            return this;
        }

        public String toString() {
            return "LiquidationHistoryRequestImpl.LiquidationHistoryRequestImplBuilder(fromDate=" + this.fromDate + ", toDate=" + this.toDate + ")";
        }

        public LiquidationHistoryRequestBuilder setFromDate(LocalDate fromDate) {
            this.fromDate = fromDate;
            return this;
        }
    }
}
