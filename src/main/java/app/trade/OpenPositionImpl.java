/*
 * Presents an open position through PositionBase by combining three sources: a delegate for the
 * fixed trade data, two suppliers that may yield the take-profit and stop-loss orders, and
 * settable floating and revalue-rate values. Delegate getters forward on every call. The
 * order-derived price, good-till and good-till-date values are instead resolved lazily, once each,
 * into per-value caches guarded by double-checked locking. equals, hashCode and toString read
 * every one of these values, so calling them forces all six lazy lookups on the objects involved.
 */
package app.trade;

import app.model.ExecutionRecord;
import app.model.PositionBase;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
public class OpenPositionImpl implements PositionBase {
    /**
     * Supplies the contract, price, side, quantity, times, commission and swap rate. The getters
     * below read it on each call, so changes in it show through at once.
     */
    @Getter
    @Setter
    PositionDelegate delegate;
    /**
     * Each supplier is queried at most once for each derived value. Replacing it through the
     * setter does not clear values already cached from the old supplier.
     */
    @Getter
    @Setter
    private Supplier<Optional<ExecutionRecord>> takeProfitOrderSupplier;
    @Getter
    @Setter
    private Supplier<Optional<ExecutionRecord>> stopLossOrderSupplier;
    /**
     * Returned exactly as last set through the constructor or setter; no cache depends on it.
     */
    @Setter
    double floating;
    @Setter
    double revalueRate;
    // Values resolved lazily from the order suppliers and cached once computed.
    private final AtomicReference<Object> takeProfitPriceCache = new AtomicReference<>();
    /**
     * Null means not yet resolved. Once set, each reference holds a boxed Double, Integer or
     * LocalDateTime, and it also serves as the lock for its own first lookup.
     */
    private final AtomicReference<Object> stopLossPriceCache = new AtomicReference<>();

    private final AtomicReference<Object> takeProfitGoodTillCache = new AtomicReference<>();
    private final AtomicReference<Object> stopLossGoodTillCache = new AtomicReference<>();

    private final AtomicReference<Object> takeProfitGoodTillDateCache = new AtomicReference<>();
    private final AtomicReference<Object> stopLossGoodTillDateCache = new AtomicReference<>();

    /**
     * Source of the position data that does not come from the order suppliers; every PositionBase
     * getter for these fields forwards here unchanged.
     */
    public interface PositionDelegate {
        String getContractCode();
        double getOpenPrice();

        boolean isBuy();

        double getQuantity();

        LocalDateTime getOpenTime();

        double getCommission();

        LocalDateTime getCloseTime();

        double getSwapRate();
    }

    /**
     * Takes the five settable values. The six caches start empty, so no supplier is called until a
     * lazy getter, equals, hashCode or toString runs.
     */
    OpenPositionImpl(PositionDelegate delegate,
                 Supplier<Optional<ExecutionRecord>> takeProfitOrderSupplier,
                 Supplier<Optional<ExecutionRecord>> stopLossOrderSupplier,
                 double floating, double revalueRate) {
        this.delegate = delegate;
        this.takeProfitOrderSupplier = takeProfitOrderSupplier;
        this.stopLossOrderSupplier = stopLossOrderSupplier;
        this.floating = floating;
        this.revalueRate = revalueRate;
    }

    @Override
    public String getContractCode() {
        // Forwards without caching; a null delegate makes this and the other forwarding getters
        // throw NullPointerException.
        return getDelegate().getContractCode();
    }

    @Override
    public double getOpenPrice() {
        return getDelegate().getOpenPrice();
    }

    @Override
    public boolean isBuy() {
        return getDelegate().isBuy();
    }

    @Override
    public double getQuantity() {
        return getDelegate().getQuantity();
    }

    @Override
    public double getStopLossPrice() {
        // Reads the cache without locking, then re-checks it under the lock, so concurrent first
        // callers query the supplier once. A missing stop-loss order yields -1.0, which is cached
        // like a real price.
        Object result = stopLossPriceCache.get();
        if (result == null) {
            synchronized (stopLossPriceCache) {
                result = stopLossPriceCache.get();
                if (result == null) {
                    result = stopLossOrderSupplier
                        .get()
                        .map(ExecutionRecord::getRequestPrice)
                        .orElse(-1.0d);
                    stopLossPriceCache.set(result);
                }
            }
        }
        return (double) result;
    }

    @Override
    public double getTakeProfitPrice() {
        // Uses the same double-checked pattern. With no take-profit order the result is -1.0, and
        // because that value is cached, an order appearing in the supplier later is not seen.
        Object result = takeProfitPriceCache.get();
        if (result == null) {
            synchronized (takeProfitPriceCache) {
                result = takeProfitPriceCache.get();
                if (result == null) {
                    result = takeProfitOrderSupplier
                        .get()
                        .map(ExecutionRecord::getRequestPrice)
                        .orElse(-1.0d);
                    takeProfitPriceCache.set(result);
                }
            }
        }
        return (double) result;
    }

    @Override
    public int getTakeProfitGoodTill() {
        // A missing take-profit order caches -1; the cast below unboxes the cached Integer.
        Object result = takeProfitGoodTillCache.get();
        if (result == null) {
            synchronized (takeProfitGoodTillCache) {
                result = takeProfitGoodTillCache.get();
                if (result == null) {
                    result = takeProfitOrderSupplier
                        .get()
                        .map(ExecutionRecord::getGoodTill)
                        .orElse(-1);
                    takeProfitGoodTillCache.set(result);
                }
            }
        }
        return (int) result;
    }

    @Override
    public int getStopLossGoodTill() {
        // Mirrors the take-profit good-till lookup for the stop-loss order, with -1 when there is
        // none.
        Object result = stopLossGoodTillCache.get();
        if (result == null) {
            synchronized (stopLossGoodTillCache) {
                result = stopLossGoodTillCache.get();
                if (result == null) {
                    result = stopLossOrderSupplier
                        .get()
                        .map(ExecutionRecord::getGoodTill)
                        .orElse(-1);
                    stopLossGoodTillCache.set(result);
                }
            }
        }
        return (int) result;
    }

    @Override
    public LocalDateTime getOpenTime() {
        return getDelegate().getOpenTime();
    }

    @Override
    public double getCommission() {
        return getDelegate().getCommission();
    }

    @Override
    public LocalDateTime getCloseTime() {
        return getDelegate().getCloseTime();
    }

    @Override
    public double getFloating() {
        // Returns the stored value directly. Unlike the order values it is never cached, so
        // setFloating takes effect at once.
        return floating;
    }

    @Override
    public double getSwapRate() {
        return getDelegate().getSwapRate();
    }

    @Override
    public double getRevalueRate() {
        return revalueRate;
    }

    @Override
    public LocalDateTime getStopLossGoodTillDate() {
        Object result = stopLossGoodTillDateCache.get();
        if (result == null) {
            synchronized (stopLossGoodTillDateCache) {
                result = stopLossGoodTillDateCache.get();
                if (result == null) {
                    // A missing order, or one whose good-till date is null, resolves to
                    // LocalDateTime.MIN, since Optional.map turns a null result into an empty
                    // Optional.
                    result = stopLossOrderSupplier
                        .get()
                        .map(ExecutionRecord::getGoodTillDate)
                        .orElse(LocalDateTime.MIN);
                    // the cache itself marks a resolved null value
                    if (result == null) {
                        result = stopLossGoodTillDateCache;
                    }

                    stopLossGoodTillDateCache.set(result);
                }
            }
        }
        if (result == stopLossGoodTillDateCache) {
            result = null;
        }
        return (LocalDateTime) result;
    }

    @Override
    public LocalDateTime getTakeProfitGoodTillDate() {
        Object result = takeProfitGoodTillDateCache.get();
        if (result == null) {
            synchronized (takeProfitGoodTillDateCache) {
                result = takeProfitGoodTillDateCache.get();
                if (result == null) {
                    // Resolved the same way as the stop-loss date, so callers see
                    // LocalDateTime.MIN rather than null when no date is known.
                    result = takeProfitOrderSupplier
                        .get()
                        .map(ExecutionRecord::getGoodTillDate)
                        .orElse(LocalDateTime.MIN);
                    // the cache itself marks a resolved null value
                    if (result == null) {
                        result = takeProfitGoodTillDateCache;
                    }
                    takeProfitGoodTillDateCache.set(result);
                }
            }
        }
        if (result == takeProfitGoodTillDateCache) {
            result = null;
        }
        return (LocalDateTime) result;
    }

    /**
     * Lets a subclass refuse equality with this class by overriding it. equals asks the other
     * object, so both sides must accept.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OpenPositionImpl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OpenPositionImpl)) {
            return false;
        }
        OpenPositionImpl other = (OpenPositionImpl) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Doubles are compared with Double.compare, so two NaN values count as equal and 0.0
        // differs from -0.0.
        if (Double.compare(getFloating(), other.getFloating()) != 0) {
            return false;
        }
        if (Double.compare(getRevalueRate(), other.getRevalueRate()) != 0) {
            return false;
        }
        // These comparisons call the lazy getters, which resolve and cache the order values on
        // both objects if that has not happened yet.
        if (Double.compare(getTakeProfitPrice(), other.getTakeProfitPrice()) != 0) {
            return false;
        }
        if (Double.compare(getStopLossPrice(), other.getStopLossPrice()) != 0) {
            return false;
        }
        if (getTakeProfitGoodTill() != other.getTakeProfitGoodTill()) {
            return false;
        }
        if (getStopLossGoodTill() != other.getStopLossGoodTill()) {
            return false;
        }
        Object thisDelegate = getDelegate();
        Object otherDelegate = other.getDelegate();
        if (thisDelegate == null ? otherDelegate != null : !thisDelegate.equals(otherDelegate)) {
            return false;
        }
        // Suppliers are compared with their own equals. Two positions therefore differ unless
        // their suppliers are equal objects, whatever orders those suppliers yield.
        Object thisTakeProfitSupplier = getTakeProfitOrderSupplier();
        Object otherTakeProfitSupplier = other.getTakeProfitOrderSupplier();
        if (thisTakeProfitSupplier == null ? otherTakeProfitSupplier != null
                : !thisTakeProfitSupplier.equals(otherTakeProfitSupplier)) {
            return false;
        }
        Object thisStopLossSupplier = getStopLossOrderSupplier();
        Object otherStopLossSupplier = other.getStopLossOrderSupplier();
        if (thisStopLossSupplier == null ? otherStopLossSupplier != null
                : !thisStopLossSupplier.equals(otherStopLossSupplier)) {
            return false;
        }
        Object thisTakeProfitDate = getTakeProfitGoodTillDate();
        Object otherTakeProfitDate = other.getTakeProfitGoodTillDate();
        if (thisTakeProfitDate == null ? otherTakeProfitDate != null
                : !thisTakeProfitDate.equals(otherTakeProfitDate)) {
            return false;
        }
        Object thisStopLossDate = getStopLossGoodTillDate();
        Object otherStopLossDate = other.getStopLossGoodTillDate();
        if (thisStopLossDate == null ? otherStopLossDate != null
                : !thisStopLossDate.equals(otherStopLossDate)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals in the same order, with 59 as the multiplier and 43 for
        // a null. Each double is folded as its high bits XOR its low bits, so the -1.0 of a
        // missing price contributes 0xBFF00000.
        final int prime = 59;
        int result = 1;
        long floatingBits = Double.doubleToLongBits(getFloating());
        long revalueRateBits = Double.doubleToLongBits(getRevalueRate());
        long takeProfitPriceBits = Double.doubleToLongBits(getTakeProfitPrice());
        long stopLossPriceBits = Double.doubleToLongBits(getStopLossPrice());
        result = result * prime + (int) (floatingBits >>> 32 ^ floatingBits);
        result = result * prime + (int) (revalueRateBits >>> 32 ^ revalueRateBits);
        result = result * prime + (int) (takeProfitPriceBits >>> 32 ^ takeProfitPriceBits);
        result = result * prime + (int) (stopLossPriceBits >>> 32 ^ stopLossPriceBits);
        result = result * prime + getTakeProfitGoodTill();
        result = result * prime + getStopLossGoodTill();
        Object delegateValue = getDelegate();
        result = result * prime + (delegateValue == null ? 43 : delegateValue.hashCode());
        Object takeProfitSupplier = getTakeProfitOrderSupplier();
        result = result * prime + (takeProfitSupplier == null ? 43 : takeProfitSupplier.hashCode());
        Object stopLossSupplier = getStopLossOrderSupplier();
        result = result * prime + (stopLossSupplier == null ? 43 : stopLossSupplier.hashCode());
        Object takeProfitDate = getTakeProfitGoodTillDate();
        result = result * prime + (takeProfitDate == null ? 43 : takeProfitDate.hashCode());
        Object stopLossDate = getStopLossGoodTillDate();
        result = result * prime + (stopLossDate == null ? 43 : stopLossDate.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Builds the text from the getters, so printing a position also triggers any pending
        // supplier lookups.
        return "OpenPositionImpl(delegate=" + getDelegate() + ", takeProfitOrderSupplier=" + getTakeProfitOrderSupplier()
                + ", stopLossOrderSupplier=" + getStopLossOrderSupplier() + ", floating=" + getFloating()
                + ", revalueRate=" + getRevalueRate() + ", takeProfitPrice=" + getTakeProfitPrice()
                + ", stopLossPrice=" + getStopLossPrice() + ", takeProfitGoodTill=" + getTakeProfitGoodTill()
                + ", stopLossGoodTill=" + getStopLossGoodTill() + ", takeProfitGoodTillDate="
                + getTakeProfitGoodTillDate() + ", stopLossGoodTillDate=" + getStopLossGoodTillDate() + ")";
    }
}
