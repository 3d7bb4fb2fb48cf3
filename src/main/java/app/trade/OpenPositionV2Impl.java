/*
 * Presents an open position by combining three sources: figures forwarded from an OpenPositionData
 * delegate, floating and revalue rate stored on the object itself, and take-profit and stop-loss
 * values read from the ExecutionRecord that each order supplier may return. Each order-derived
 * value is computed on first read and then kept in its own AtomicReference, so later reads skip
 * the supplier. Nothing in the class ever clears those caches, even when a supplier is replaced
 * through its setter. hashCode and toString read every getter, so calling either one fills all six
 * caches.
 */
package app.trade;

import app.model.ExecutionRecord;
import app.model.PositionExtended;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

@lombok.Builder
@lombok.Setter
public class OpenPositionV2Impl implements PositionExtended {

    /**
     * Source of every figure that is neither stored here nor derived from the orders; the
     * forwarding getters dereference it with no null check, so they throw NullPointerException
     * while it is unset.
     */
    @lombok.Getter
    OpenPositionData delegate;

    /**
     * Called once for each of the three take-profit caches (price, good-till and good-till date)
     * on their first read, and again only if that call threw; a null supplier makes the first such
     * read throw NullPointerException.
     */
    @lombok.Getter
    private Supplier<Optional<ExecutionRecord>> takeProfitOrderSupplier;
    /**
     * Used the same way as the take-profit supplier, but feeds the three stop-loss caches.
     */
    @lombok.Getter
    private Supplier<Optional<ExecutionRecord>> stopLossOrderSupplier;
    /**
     * Kept on this object rather than taken from the delegate; it is set by the builder or
     * setFloating and is 0.0 when neither supplies it.
     */
    double floating;
    double revalueRate;

    // lazily computed values; a cache holding itself stands for a null result
    private final AtomicReference<Object> takeProfitPriceCache = new AtomicReference<>();
    private final AtomicReference<Object> stopLossPriceCache = new AtomicReference<>();
    private final AtomicReference<Object> takeProfitGoodTillCache = new AtomicReference<>();
    private final AtomicReference<Object> stopLossGoodTillCache = new AtomicReference<>();
    private final AtomicReference<Object> takeProfitGoodTillDateCache = new AtomicReference<>();
    private final AtomicReference<Object> stopLossGoodTillDateCache = new AtomicReference<>();


    /**
     * Forwarded to the delegate on every call with nothing cached, unlike the order-derived values
     * further down.
     */
    @Override
    public boolean isStopLossOrderAvailable() {
        return getDelegate().isStopLossOrderAvailable();
    }
    @Override
    public double getProfit() {
        return getDelegate().getProfit();
    }
    @Override
    public double getStopLossAmount() {
        return getDelegate().getStopLossAmount();
    }
    @Override
    public LocalDateTime getOpenTime() {
        return getDelegate().getOpenTime();
    }
    @Override
    public double getTakeProfitAmount() {
        return getDelegate().getTakeProfitAmount();
    }
    /**
     * Returns the stored field, not a delegate value, so only setFloating or the builder changes
     * it.
     */
    @Override
    public double getFloating() {
        return floating;
    }
    @Override
    public double getQuantity() {
        return getDelegate().getQuantity();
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
    public double getCommission() {
        return getDelegate().getCommission();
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
    public void setFloating(double floating) {
        this.floating = floating;
    }

    @Override
    public void setRevalueRate(double revalueRate) {
        this.revalueRate = revalueRate;
    }

    @Override
    public String getContractCode() {
        return getDelegate().getContractCode();
    }

    @Override
    public LocalDateTime getCloseTime() {
        return getDelegate().getCloseTime();
    }

    /**
     * Double-checked lazy load: the unsynchronized read returns the value once it is set, and the
     * re-read inside the lock stops a thread that waited from calling the supplier a second time.
     * A missing order, or one whose request price is null, caches -1.0, because Optional.map turns
     * a null result into an empty Optional. If the supplier throws, nothing is stored and the next
     * call tries again.
     */
    @Override
    public double getTakeProfitPrice() {
        Object val = takeProfitPriceCache.get();
        if(val == null) {
            synchronized(takeProfitPriceCache) {
                val = takeProfitPriceCache.get();
                if(val == null) {
                    val = takeProfitOrderSupplier.get()
                        .map( o -> o.getRequestPrice()).
                        orElse(-1.0);
                    takeProfitPriceCache.set(val);
                }
            }
        }
        return (Double) val;
    }

    /**
     * Same scheme as the take-profit price, but through the stop-loss supplier and its own cache.
     */
    @Override
    public double getStopLossPrice() {
        Object val = stopLossPriceCache.get();
        if(val == null) {
            synchronized(stopLossPriceCache) {
                val = stopLossPriceCache.get();
                if(val == null) {
                    val = stopLossOrderSupplier.get()
                        .map( o -> o.getRequestPrice()).
                        orElse(-1.0);
                    stopLossPriceCache.set(val);
                }
            }
        }
        return (Double) val;
    }

    /**
     * Cached the same way as the prices; a missing take-profit order gives -1.
     */
    @Override
    public int getTakeProfitGoodTill() {
        Object val = takeProfitGoodTillCache.get();
        if(val == null) {
            synchronized(takeProfitGoodTillCache) {
                val = takeProfitGoodTillCache.get();
                if(val == null) {
                    val = takeProfitOrderSupplier.get()
                        .map( o -> o.getGoodTill()).
                        orElse(-1);
                    takeProfitGoodTillCache.set(val);
                }
            }
        }
        return (Integer) val;
    }

    /**
     * Cached like the take-profit good-till; a missing stop-loss order gives -1.
     */
    @Override
    public int getStopLossGoodTill() {
        Object val = stopLossGoodTillCache.get();
        if(val == null) {
            synchronized(stopLossGoodTillCache) {
                val = stopLossGoodTillCache.get();
                if(val == null) {
                    val = stopLossOrderSupplier.get()
                        .map( o -> o.getGoodTill()).
                        orElse(-1);
                    stopLossGoodTillCache.set(val);
                }
            }
        }
        return (Integer) val;
    }
    /**
     * Forwarded and not cached: unlike getStopLossGoodTill, this count comes from the delegate
     * rather than from the stop-loss order.
     */
    @Override
    public int getStopLossGoodTillCount() {
        return getDelegate().getStopLossGoodTillCount();
    }

    /**
     * A missing take-profit order gives LocalDateTime.MIN, and so does an order whose good-till
     * date is null, since Optional.map yields an empty Optional for a null result and orElse then
     * returns MIN.
     */
    @Override
    public LocalDateTime getTakeProfitGoodTillDate() {
        Object val = takeProfitGoodTillDateCache.get();
        if(val == null) {
            synchronized(takeProfitGoodTillDateCache) {
                val = takeProfitGoodTillDateCache.get();
                if(val == null) {
                    val = takeProfitOrderSupplier.get()
                        .map( o -> o.getGoodTillDate()).
                        orElse(LocalDateTime.MIN);
                    if(val == null)
                        val = takeProfitGoodTillDateCache;
                    takeProfitGoodTillDateCache.set(val);
                }
            }
        }
        return (val == takeProfitGoodTillDateCache) ? null : (LocalDateTime) val;
    }

    /**
     * Same lookup and caching as the take-profit date, through the stop-loss supplier.
     */
    @Override
    public LocalDateTime getStopLossGoodTillDate() {
        Object val = stopLossGoodTillDateCache.get();
        if(val == null) {
            synchronized(stopLossGoodTillDateCache) {
                val = stopLossGoodTillDateCache.get();
                if(val == null) {
                    val = stopLossOrderSupplier.get()
                        .map( o -> o.getGoodTillDate()).
                        orElse(LocalDateTime.MIN);
                    if(val == null)
                        val = stopLossGoodTillDateCache;
                    stopLossGoodTillDateCache.set(val);
                }
            }
        }
        return (val == stopLossGoodTillDateCache) ? null : (LocalDateTime) val;
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse equality
     * with this class and keep equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OpenPositionV2Impl;
    }

    /**
     * Compares the stored doubles first and then the order-derived values, which run both objects'
     * suppliers on first use. Double.compare treats NaN as equal to NaN and 0.0 as unequal to
     * -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OpenPositionV2Impl)) {
            return false;
        }
        OpenPositionV2Impl other = (OpenPositionV2Impl) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (Double.compare(getFloating(), other.getFloating()) != 0) {
            return false;
        }
        if (Double.compare(getRevalueRate(), other.getRevalueRate()) != 0) {
            return false;
        }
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
        // Relies on the delegate's own equals, so two positions built over distinct but equal
        // delegates can still match.
        if (!Objects.equals(getDelegate(), other.getDelegate())) {
            return false;
        }
        // Suppliers are compared through their own equals, so positions match here only when their
        // suppliers report equality.
        if (!Objects.equals(getTakeProfitOrderSupplier(), other.getTakeProfitOrderSupplier())) {
            return false;
        }
        if (!Objects.equals(getStopLossOrderSupplier(), other.getStopLossOrderSupplier())) {
            return false;
        }
        if (!Objects.equals(getTakeProfitGoodTillDate(), other.getTakeProfitGoodTillDate())) {
            return false;
        }
        return Objects.equals(getStopLossGoodTillDate(), other.getStopLossGoodTillDate());
    }

    /**
     * Folds the same fields as equals in the same order, so equal objects hash alike, and each
     * null reference adds 43. With floating 0.0, doubleToLongBits gives 0, and the first step
     * yields 1 * 59 + 0 = 59.
     */
    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        long floatingBits = Double.doubleToLongBits(getFloating());
        result = result * prime + (int) (floatingBits ^ floatingBits >>> 32);
        long revalueRateBits = Double.doubleToLongBits(getRevalueRate());
        result = result * prime + (int) (revalueRateBits ^ revalueRateBits >>> 32);
        long takeProfitPriceBits = Double.doubleToLongBits(getTakeProfitPrice());
        result = result * prime + (int) (takeProfitPriceBits ^ takeProfitPriceBits >>> 32);
        long stopLossPriceBits = Double.doubleToLongBits(getStopLossPrice());
        result = result * prime + (int) (stopLossPriceBits ^ stopLossPriceBits >>> 32);
        result = result * prime + getTakeProfitGoodTill();
        result = result * prime + getStopLossGoodTill();
        OpenPositionData delegateValue = getDelegate();
        result = result * prime + (delegateValue == null ? 43 : delegateValue.hashCode());
        Supplier<Optional<ExecutionRecord>> takeProfitSupplierValue = getTakeProfitOrderSupplier();
        result = result * prime + (takeProfitSupplierValue == null ? 43 : takeProfitSupplierValue.hashCode());
        Supplier<Optional<ExecutionRecord>> stopLossSupplierValue = getStopLossOrderSupplier();
        result = result * prime + (stopLossSupplierValue == null ? 43 : stopLossSupplierValue.hashCode());
        LocalDateTime takeProfitDate = getTakeProfitGoodTillDate();
        result = result * prime + (takeProfitDate == null ? 43 : takeProfitDate.hashCode());
        LocalDateTime stopLossDate = getStopLossGoodTillDate();
        result = result * prime + (stopLossDate == null ? 43 : stopLossDate.hashCode());
        return result;
    }

    /**
     * Reads every derived getter, so printing or logging an instance calls any supplier whose
     * values are not cached yet.
     */
    @Override
    public String toString() {
        return "OpenPositionV2Impl(delegate=" + getDelegate() + ", takeProfitOrderSupplier=" + getTakeProfitOrderSupplier()
                + ", stopLossOrderSupplier=" + getStopLossOrderSupplier() + ", floating=" + getFloating()
                + ", revalueRate=" + getRevalueRate() + ", takeProfitPrice=" + getTakeProfitPrice()
                + ", stopLossPrice=" + getStopLossPrice() + ", takeProfitGoodTill=" + getTakeProfitGoodTill()
                + ", stopLossGoodTill=" + getStopLossGoodTill() + ", takeProfitGoodTillDate="
                + getTakeProfitGoodTillDate() + ", stopLossGoodTillDate=" + getStopLossGoodTillDate() + ")";
    }

    /**
     * These figures are passed through unchanged, besides the position's own fields. The outer
     * class adds floating, revalue rate and the order-derived values.
     */
    public interface OpenPositionData extends OpenPositionImpl.PositionDelegate {
        double getProfit();
        boolean isStopLossOrderAvailable();
        int getStopLossGoodTillCount();
        double getStopLossAmount();
        double getTakeProfitAmount();

    }
  }
