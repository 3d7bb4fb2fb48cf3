/*
 * Holds one order's data in a final class whose fields are all final and set once through a
 * package-private constructor. Code outside app.account makes one through OrderRecordBuilder. The
 * builder keeps a boolean flag beside each field that has a default. build() swaps in a value from
 * the static default methods only where that field's setter was never called, so an explicit null
 * passed to a setter is kept. toBuilder() copies every field back into a builder so a changed copy
 * can be built. equals, hashCode and toString all cover every field, so two records with the same
 * values compare equal and hash alike.
 */
package app.account;

import app.model.ExecutionRecord;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

public final class OrderRecord implements ExecutionRecord {

    public final int orderNo; // Transaction number of the order.
    /**
     * No meaning is fixed for viewRef in this class. Built without setViewRef, it is the empty
     * string from defaultViewRef. It takes part in equals and hashCode like every other field.
     */
    public final String viewRef;
    /**
     * Plain int, compared and hashed as-is. The builder has no default or flag for it, so an unset
     * status reaches the record as 0.
     */
    public final int status;
    /**
     * Defaults through defaultAccount when setAccount is never called. An explicit
     * setAccount(null) keeps null, because the builder's flag, not a null check, decides.
     */
    public final String account;
    public final String contractCode; // Trading instrument code.
    public final String tradeDate; // Trade date.

    public final boolean buyOrSell; // true: buy, false: sell
    public final double amount; // Trading volume
    /**
     * Int taken as given and returned by getGoodTill for ExecutionRecord. The builder leaves it 0
     * when unset.
     */
    public final int goodTill;

    /**
     * Kept alongside goodTillDate. Nothing in this class parses the string into the LocalDateTime,
     * so the builder's caller must set both and keep them in step.
     */
    public final String goodTillDateStr;
    public final LocalDateTime goodTillDate; // goodTillDateStr's Local Date Time
    public final double requestPrice; // Request Price.
    public final String dealer; // Dealer name
    /**
     * Int code with no default, 0 when unset, returned by getOrderType for ExecutionRecord.
     */
    public final int orderType;
    public final int liquidationMethod; // Liquidation Method.
    public final String liquidationRef; //Liquidation Reference Number.
    /**
     * Holds the list reference passed to the builder. When setLiquidation is never called, it is
     * the shared list from Collections.emptyList(), which throws UnsupportedOperationException on
     * add or remove.
     */
    public final List<Liquidation> liquidation; // Liquidation orders.
    public final int ocoRef; // OCO Reference Number.

    public final double liqRate; // Liquidation Ratio.
    public final boolean limitOrStop; // true: limit-order, false: stop-order.
    public final int trailingStopSize; // Size of Trailing stops.
    /**
     * Double with no builder default. Like every double here, equals compares it with
     * Double.compare, so NaN matches NaN and 0.0 does not match -0.0.
     */
    public final double refRate;
    /**
     * Defaults to the value from defaultTargetPosition when setTargetPosition is never called.
     */
    public final String targetPosition;
    public final double takeProfitPrice; // Take Profit Price.
    public final double stopLossPrice; // Stop Loss Price.


    public final String createDate; // Create Date.
    /**
     * Like goodTillDate, this is filled independently of createDate. The builder never derives one
     * from the other, and an unset value becomes LocalDateTime.MIN, not null.
     */
    public final LocalDateTime createdTime; // Local Date Time of createDate.
    public final String cancelledDate; // Cancelled Date.
    public final String cancelledTimeStr; // Cancelled Timestamp.

    public final String executedDate; // Executed Date.
    public final String executedTimeStr; // Executed Timestamp.
    /**
     * executedTime and cancelledTime come from setExecutedTimeValue and setCancelledTimeValue.
     * Nothing here derives them from the Str fields, and both become LocalDateTime.MIN when unset.
     */
    public final LocalDateTime executedTime; // Local Date Time of executedTimeStr.
    public final LocalDateTime cancelledTime; // Local Date Time of cancelledTimeStr.

    /**
     * Unlike amount, executedAmount and executedPrice carry builder flags, but their default 0.0
     * is the same value an unset double already holds.
     */
    public final double executedAmount; // Executed Amount.
    public final double executedPrice; // Executed Price.
    
    @Override
    public int getOrderNo() {
        return this.orderNo;
    }

    @Override
    public boolean isBuyOrSell() {
        return this.buyOrSell;
    }

    @Override
    public double getAmount() {
        return this.amount;
    }

    /**
     * Not an ExecutionRecord accessor. equals and hashCode call it rather than reading the field
     * directly.
     */
    public double getExecutedAmount() {
        return this.executedAmount;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public double getRequestPrice() {
        return this.requestPrice;
    }

    /**
     * Returns 0.0 for a record built without setExecutedPrice, because defaultExecutedPrice
     * supplies 0.0.
     */
    @Override
    public double getExecutedPrice() {
        return this.executedPrice;
    }

    @Override
    public double getTakeProfitPrice() {
        return this.takeProfitPrice;
    }

    @Override
    public double getStopLossPrice() {
        return this.stopLossPrice;
    }

    @Override
    public int getOrderType() {
        return this.orderType;
    }

    @Override
    public String getLiquidationRef() {
        return this.liquidationRef;
    }
    /**
     * Returns the stored list itself. A caller sees any later change made through the list first
     * handed to setLiquidation, and the default empty list cannot be modified.
     */
    public List<Liquidation> getLiquidation() {
        return this.liquidation;
    }
    public double getLiqRate() {
        return this.liqRate;
    }
    public double getRefRate() {
        return this.refRate;
    }
    public int getOcoRef() {
        return this.ocoRef;
    }
    public String getViewRef() {
        return this.viewRef;
    }
    @Override
    public boolean isLimitOrStop() {
        return this.limitOrStop;
    }
    /**
     * Int with no builder default, so 0 when setTrailingStopSize was never called.
     */
    public int getTrailingStopSize() {
        return this.trailingStopSize;
    }
    
    @Override
    public LocalDateTime getGoodTillDate() {
        return this.goodTillDate;
    }

    @Override
    public int getGoodTill() {
        return this.goodTill;
    }
    @Override
    public LocalDateTime getCreatedTime() {
        return this.createdTime;
    }
    @Override
    public String getContractCode() {
        return this.contractCode;
    }
    public String getAccount() {
        return this.account;
    }
    public String getTradeDate() {
        return this.tradeDate;
    }
    public String getCreateDate() {
        return this.createDate;
    }
    public String getCancelledDate() {
        return this.cancelledDate;
    }
    public String getCancelledTimeStr() {
        return this.cancelledTimeStr;
    }
    /**
     * Returns LocalDateTime.MIN rather than null for a record built without setCancelledTimeValue.
     */
    @Override
    public LocalDateTime getCancelledTime() {
        return this.cancelledTime;
    }
    public String getExecutedDate() {
        return this.executedDate;
    }
    @Override
    public LocalDateTime getExecutedTime() {
        return this.executedTime;
    }

    public String getExecutedTimeStr() {
        return this.executedTimeStr;
    }
    @Override
    public int getLiquidationMethod() {
        return this.liquidationMethod;
    }

    public String getDealer() {
        return this.dealer;
    }
    public String getTargetPosition() {
        return this.targetPosition;
    }
    public String getGoodTillDateStr() {
        return this.goodTillDateStr;
    }
    
    /**
     * Package-private, so code outside app.account must go through builder(). Takes all 35 values
     * in field declaration order and stores each as given, with no checks. build() passes its
     * arguments by position, so adding or moving a field means updating this signature, build(),
     * toBuilder, equals, hashCode and toString together.
     */
    OrderRecord(final int orderNo, final String viewRef, final int status, final String account, final String contractCode, final String tradeDate, final boolean buyOrSell, final double amount, final int goodTill, final String goodTillDateStr, final LocalDateTime goodTillDate, final double requestPrice, final String dealer, final int orderType, final int liquidationMethod, final String liquidationRef, final List<Liquidation> liquidation, final int ocoRef, final double liqRate, final boolean limitOrStop, final int trailingStopSize, final double refRate, final String targetPosition, final double takeProfitPrice, final double stopLossPrice, final String createDate, final LocalDateTime createdTime, final String cancelledDate, final String cancelledTimeStr, final String executedDate, final String executedTimeStr, final LocalDateTime executedTime, final LocalDateTime cancelledTime, final double executedAmount, final double executedPrice) {
        this.orderNo = orderNo;
        this.viewRef = viewRef;
        this.status = status;
        this.account = account;
        this.contractCode = contractCode;
        this.tradeDate = tradeDate;
        this.buyOrSell = buyOrSell;
        this.amount = amount;
        this.goodTill = goodTill;
        this.goodTillDateStr = goodTillDateStr;
        this.goodTillDate = goodTillDate;
        this.requestPrice = requestPrice;
        this.dealer = dealer;
        this.orderType = orderType;
        this.liquidationMethod = liquidationMethod;
        this.liquidationRef = liquidationRef;
        this.liquidation = liquidation;
        this.ocoRef = ocoRef;
        this.liqRate = liqRate;
        this.limitOrStop = limitOrStop;
        this.trailingStopSize = trailingStopSize;
        this.refRate = refRate;
        this.targetPosition = targetPosition;
        this.takeProfitPrice = takeProfitPrice;
        this.stopLossPrice = stopLossPrice;
        this.createDate = createDate;
        this.createdTime = createdTime;
        this.cancelledDate = cancelledDate;
        this.cancelledTimeStr = cancelledTimeStr;
        this.executedDate = executedDate;
        this.executedTimeStr = executedTimeStr;
        this.executedTime = executedTime;
        this.cancelledTime = cancelledTime;
        this.executedAmount = executedAmount;
        this.executedPrice = executedPrice;
    }

    /**
     * Returns a fresh builder with every flag false, so each defaultable field gets its default
     * unless its setter is called before build().
     */
    public static OrderRecordBuilder builder() {
        return new OrderRecordBuilder();
    }

    /**
     * Calls every setter, so all flags end up true and build() returns a record equal to this one,
     * nulls included. Example: a record whose dealer is null gives toBuilder().build() with dealer
     * still null. OrderRecord.builder().build() would instead give dealer the value from
     * defaultDealer.
     */
    public OrderRecordBuilder toBuilder() {
        return new OrderRecordBuilder()
                .setOrderNo(this.orderNo)
                .setViewRef(this.viewRef)
                .setStatus(this.status)
                .setAccount(this.account)
                .setContractCode(this.contractCode)
                .setTradeDate(this.tradeDate)
                .setBuyOrSell(this.buyOrSell)
                .setAmount(this.amount)
                .setGoodTill(this.goodTill)
                .setGoodTillDateStr(this.goodTillDateStr)
                .setGoodTillDate(this.goodTillDate)
                .setRequestPrice(this.requestPrice)
                .setDealer(this.dealer)
                .setOrderType(this.orderType)
                .setLiquidationMethod(this.liquidationMethod)
                .setLiquidationRef(this.liquidationRef)
                .setLiquidation(this.liquidation)
                .setOcoRef(this.ocoRef)
                .setLiqRate(this.liqRate)
                .setLimitOrStop(this.limitOrStop)
                .setTrailingStopSize(this.trailingStopSize)
                .setRefRate(this.refRate)
                .setTargetPosition(this.targetPosition)
                .setTakeProfitPrice(this.takeProfitPrice)
                .setStopLossPrice(this.stopLossPrice)
                .setCreateDate(this.createDate)
                .setCreatedTime(this.createdTime)
                .setCancelledDate(this.cancelledDate)
                .setCancelledTimeStr(this.cancelledTimeStr)
                .setExecutedDate(this.executedDate)
                .setExecutedTimeStr(this.executedTimeStr)
                .setExecutedTimeValue(this.executedTime)
                .setCancelledTimeValue(this.cancelledTime)
                .setExecutedAmount(this.executedAmount)
                .setExecutedPrice(this.executedPrice);
    }

    /**
     * Two records are equal only when every field matches. The instanceof test needs no getClass
     * check because the class is final.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference returns true at once, without reading any field.
        if (o == this) return true;
        // Also rejects null, since null instanceof OrderRecord is false.
        if (!(o instanceof OrderRecord)) return false;
        final OrderRecord other = (OrderRecord) o;
        // Primitive fields are compared first, so a mismatch there returns false before any
        // String, list or date equals runs.
        if (this.getOrderNo() != other.getOrderNo()) return false;
        if (this.getStatus() != other.getStatus()) return false;
        if (this.isBuyOrSell() != other.isBuyOrSell()) return false;
        // Double.compare instead of == makes NaN equal to NaN and 0.0 unequal to -0.0. This
        // matches the bit-based hashing of doubles in hashCode, so equal records always hash
        // alike.
        if (Double.compare(this.getAmount(), other.getAmount()) != 0) return false;
        if (this.getGoodTill() != other.getGoodTill()) return false;
        if (Double.compare(this.getRequestPrice(), other.getRequestPrice()) != 0) return false;
        if (this.getOrderType() != other.getOrderType()) return false;
        if (this.getLiquidationMethod() != other.getLiquidationMethod()) return false;
        if (this.getOcoRef() != other.getOcoRef()) return false;
        if (Double.compare(this.getLiqRate(), other.getLiqRate()) != 0) return false;
        if (this.isLimitOrStop() != other.isLimitOrStop()) return false;
        if (this.getTrailingStopSize() != other.getTrailingStopSize()) return false;
        if (Double.compare(this.getRefRate(), other.getRefRate()) != 0) return false;
        if (Double.compare(this.getTakeProfitPrice(), other.getTakeProfitPrice()) != 0) return false;
        if (Double.compare(this.getStopLossPrice(), other.getStopLossPrice()) != 0) return false;
        if (Double.compare(this.getExecutedAmount(), other.getExecutedAmount()) != 0) return false;
        if (Double.compare(this.getExecutedPrice(), other.getExecutedPrice()) != 0) return false;
        final String this$viewRef = this.getViewRef();
        final String other$viewRef = other.getViewRef();
        // Each reference field matches when both sides are null or equals holds. Null on one side
        // only means not equal. String and LocalDateTime compare by content.
        if (this$viewRef == null ? other$viewRef != null : !this$viewRef.equals(other$viewRef)) return false;
        final String this$account = this.getAccount();
        final String other$account = other.getAccount();
        if (this$account == null ? other$account != null : !this$account.equals(other$account)) return false;
        final String this$contractCode = this.getContractCode();
        final String other$contractCode = other.getContractCode();
        if (this$contractCode == null ? other$contractCode != null : !this$contractCode.equals(other$contractCode))
            return false;
        final String this$tradeDate = this.getTradeDate();
        final String other$tradeDate = other.getTradeDate();
        if (this$tradeDate == null ? other$tradeDate != null : !this$tradeDate.equals(other$tradeDate)) return false;
        final String this$goodTillDateStr = this.getGoodTillDateStr();
        final String other$goodTillDateStr = other.getGoodTillDateStr();
        if (this$goodTillDateStr == null ? other$goodTillDateStr != null : !this$goodTillDateStr.equals(other$goodTillDateStr))
            return false;
        // LocalDateTime equality compares the full date and time, so two records that both took
        // the LocalDateTime.MIN default are equal on this field.
        final LocalDateTime this$goodTillDate = this.getGoodTillDate();
        final LocalDateTime other$goodTillDate = other.getGoodTillDate();
        if (this$goodTillDate == null ? other$goodTillDate != null : !this$goodTillDate.equals(other$goodTillDate))
            return false;
        final String this$dealer = this.getDealer();
        final String other$dealer = other.getDealer();
        if (this$dealer == null ? other$dealer != null : !this$dealer.equals(other$dealer)) return false;
        final String this$liquidationRef = this.getLiquidationRef();
        final String other$liquidationRef = other.getLiquidationRef();
        if (this$liquidationRef == null ? other$liquidationRef != null : !this$liquidationRef.equals(other$liquidationRef))
            return false;
        final List<Liquidation> this$liquidation = this.getLiquidation();
        final List<Liquidation> other$liquidation = other.getLiquidation();
        // List equality goes element by element in order, using each Liquidation's own equals. The
        // same items in a different order make the records unequal.
        if (this$liquidation == null ? other$liquidation != null : !this$liquidation.equals(other$liquidation))
            return false;
        final String this$targetPosition = this.getTargetPosition();
        final String other$targetPosition = other.getTargetPosition();
        if (this$targetPosition == null ? other$targetPosition != null : !this$targetPosition.equals(other$targetPosition))
            return false;
        final String this$createDate = this.getCreateDate();
        final String other$createDate = other.getCreateDate();
        if (this$createDate == null ? other$createDate != null : !this$createDate.equals(other$createDate))
            return false;
        final LocalDateTime this$createdTime = this.getCreatedTime();
        final LocalDateTime other$createdTime = other.getCreatedTime();
        if (this$createdTime == null ? other$createdTime != null : !this$createdTime.equals(other$createdTime))
            return false;
        final String this$cancelledDate = this.getCancelledDate();
        final String other$cancelledDate = other.getCancelledDate();
        if (this$cancelledDate == null ? other$cancelledDate != null : !this$cancelledDate.equals(other$cancelledDate))
            return false;
        final String this$cancelledTimeStr = this.getCancelledTimeStr();
        final String other$cancelledTimeStr = other.getCancelledTimeStr();
        if (this$cancelledTimeStr == null ? other$cancelledTimeStr != null : !this$cancelledTimeStr.equals(other$cancelledTimeStr))
            return false;
        final String this$executedDate = this.getExecutedDate();
        final String other$executedDate = other.getExecutedDate();
        if (this$executedDate == null ? other$executedDate != null : !this$executedDate.equals(other$executedDate))
            return false;
        final String this$executedTimeStr = this.getExecutedTimeStr();
        final String other$executedTimeStr = other.getExecutedTimeStr();
        if (this$executedTimeStr == null ? other$executedTimeStr != null : !this$executedTimeStr.equals(other$executedTimeStr))
            return false;
        final LocalDateTime this$executedTime = this.getExecutedTime();
        final LocalDateTime other$executedTime = other.getExecutedTime();
        if (this$executedTime == null ? other$executedTime != null : !this$executedTime.equals(other$executedTime))
            return false;
        final LocalDateTime this$cancelledTime = this.getCancelledTime();
        final LocalDateTime other$cancelledTime = other.getCancelledTime();
        if (this$cancelledTime == null ? other$cancelledTime != null : !this$cancelledTime.equals(other$cancelledTime))
            return false;
        // Reached only after every field matched.
        return true;
    }

    /**
     * Folds every field that equals compares into one int, so equal records get equal hashes. Each
     * step multiplies the running value by 59 and adds the field's part, and int overflow wraps
     * silently. Example: with orderNo 5 and status 2, the value goes 1*59+5=64, then 64*59+2=3778.
     */
    @Override
    public int hashCode() {
        // Changing this multiplier, or the order of the steps below, changes every record's hash
        // but still keeps hashCode consistent with equals.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getOrderNo();
        result = result * PRIME + this.getStatus();
        // A boolean adds 79 when true and 97 when false, so the two values stay apart after the
        // multiply.
        result = result * PRIME + (this.isBuyOrSell() ? 79 : 97);
        final long $amount = Double.doubleToLongBits(this.getAmount());
        // A double is hashed from its raw bits: the high 32 bits XOR the whole long, cut to int,
        // the same folding Double.hashCode uses. Example: 1.0 has bits 0x3FF0000000000000, so its
        // part is 0x3FF00000.
        result = result * PRIME + (int) ($amount >>> 32 ^ $amount);
        result = result * PRIME + this.getGoodTill();
        final long $requestPrice = Double.doubleToLongBits(this.getRequestPrice());
        result = result * PRIME + (int) ($requestPrice >>> 32 ^ $requestPrice);
        result = result * PRIME + this.getOrderType();
        result = result * PRIME + this.getLiquidationMethod();
        result = result * PRIME + this.getOcoRef();
        final long $liqRate = Double.doubleToLongBits(this.getLiqRate());
        result = result * PRIME + (int) ($liqRate >>> 32 ^ $liqRate);
        result = result * PRIME + (this.isLimitOrStop() ? 79 : 97);
        result = result * PRIME + this.getTrailingStopSize();
        final long $refRate = Double.doubleToLongBits(this.getRefRate());
        result = result * PRIME + (int) ($refRate >>> 32 ^ $refRate);
        final long $takeProfitPrice = Double.doubleToLongBits(this.getTakeProfitPrice());
        result = result * PRIME + (int) ($takeProfitPrice >>> 32 ^ $takeProfitPrice);
        final long $stopLossPrice = Double.doubleToLongBits(this.getStopLossPrice());
        result = result * PRIME + (int) ($stopLossPrice >>> 32 ^ $stopLossPrice);
        final long $executedAmount = Double.doubleToLongBits(this.getExecutedAmount());
        result = result * PRIME + (int) ($executedAmount >>> 32 ^ $executedAmount);
        final long $executedPrice = Double.doubleToLongBits(this.getExecutedPrice());
        result = result * PRIME + (int) ($executedPrice >>> 32 ^ $executedPrice);
        final Object $viewRef = this.getViewRef();
        // A null reference adds the fixed 43 instead of calling hashCode, so null fields hash
        // without throwing.
        result = result * PRIME + ($viewRef == null ? 43 : $viewRef.hashCode());
        final Object $account = this.getAccount();
        result = result * PRIME + ($account == null ? 43 : $account.hashCode());
        final Object $contractCode = this.getContractCode();
        result = result * PRIME + ($contractCode == null ? 43 : $contractCode.hashCode());
        final Object $tradeDate = this.getTradeDate();
        result = result * PRIME + ($tradeDate == null ? 43 : $tradeDate.hashCode());
        final Object $goodTillDateStr = this.getGoodTillDateStr();
        result = result * PRIME + ($goodTillDateStr == null ? 43 : $goodTillDateStr.hashCode());
        final Object $goodTillDate = this.getGoodTillDate();
        result = result * PRIME + ($goodTillDate == null ? 43 : $goodTillDate.hashCode());
        final Object $dealer = this.getDealer();
        result = result * PRIME + ($dealer == null ? 43 : $dealer.hashCode());
        final Object $liquidationRef = this.getLiquidationRef();
        result = result * PRIME + ($liquidationRef == null ? 43 : $liquidationRef.hashCode());
        final Object $liquidation = this.getLiquidation();
        result = result * PRIME + ($liquidation == null ? 43 : $liquidation.hashCode());
        final Object $targetPosition = this.getTargetPosition();
        result = result * PRIME + ($targetPosition == null ? 43 : $targetPosition.hashCode());
        final Object $createDate = this.getCreateDate();
        result = result * PRIME + ($createDate == null ? 43 : $createDate.hashCode());
        final Object $createdTime = this.getCreatedTime();
        result = result * PRIME + ($createdTime == null ? 43 : $createdTime.hashCode());
        final Object $cancelledDate = this.getCancelledDate();
        result = result * PRIME + ($cancelledDate == null ? 43 : $cancelledDate.hashCode());
        final Object $cancelledTimeStr = this.getCancelledTimeStr();
        result = result * PRIME + ($cancelledTimeStr == null ? 43 : $cancelledTimeStr.hashCode());
        final Object $executedDate = this.getExecutedDate();
        result = result * PRIME + ($executedDate == null ? 43 : $executedDate.hashCode());
        final Object $executedTimeStr = this.getExecutedTimeStr();
        result = result * PRIME + ($executedTimeStr == null ? 43 : $executedTimeStr.hashCode());
        final Object $executedTime = this.getExecutedTime();
        result = result * PRIME + ($executedTime == null ? 43 : $executedTime.hashCode());
        final Object $cancelledTime = this.getCancelledTime();
        result = result * PRIME + ($cancelledTime == null ? 43 : $cancelledTime.hashCode());
        // Equal records always give the same result here, but unequal records can still collide.
        return result;
    }

    /**
     * Prints every field through its getter, name=value, in the same order as the constructor
     * parameters. A null prints as null and an unset time as LocalDateTime.MIN.
     */
    @Override
    public String toString() {
        return "OrderRecord(orderNo=" + this.getOrderNo() + ", viewRef=" + this.getViewRef() + ", status=" + this.getStatus() + ", account=" + this.getAccount() + ", contractCode=" + this.getContractCode() + ", tradeDate=" + this.getTradeDate() + ", buyOrSell=" + this.isBuyOrSell() + ", amount=" + this.getAmount() + ", goodTill=" + this.getGoodTill() + ", goodTillDateStr=" + this.getGoodTillDateStr() + ", goodTillDate=" + this.getGoodTillDate() + ", requestPrice=" + this.getRequestPrice() + ", dealer=" + this.getDealer() + ", orderType=" + this.getOrderType() + ", liquidationMethod=" + this.getLiquidationMethod() + ", liquidationRef=" + this.getLiquidationRef() + ", liquidation=" + this.getLiquidation() + ", ocoRef=" + this.getOcoRef() + ", liqRate=" + this.getLiqRate() + ", limitOrStop=" + this.isLimitOrStop() + ", trailingStopSize=" + this.getTrailingStopSize() + ", refRate=" + this.getRefRate() + ", targetPosition=" + this.getTargetPosition() + ", takeProfitPrice=" + this.getTakeProfitPrice() + ", stopLossPrice=" + this.getStopLossPrice() + ", createDate=" + this.getCreateDate() + ", createdTime=" + this.getCreatedTime() + ", cancelledDate=" + this.getCancelledDate() + ", cancelledTimeStr=" + this.getCancelledTimeStr() + ", executedDate=" + this.getExecutedDate() + ", executedTimeStr=" + this.getExecutedTimeStr() + ", executedTime=" + this.getExecutedTime() + ", cancelledTime=" + this.getCancelledTime() + ", executedAmount=" + this.getExecutedAmount() + ", executedPrice=" + this.getExecutedPrice() + ")";
    }

    /**
     * These static defaults are read only by OrderRecordBuilder.build(), each one when its field's
     * setter was never called.
     */
    private static String defaultViewRef() {
        return "";
    }

    private static String defaultAccount() {
        return "";
    }

    private static String defaultTradeDate() {
        return "";
    }

    private static String defaultGoodTillDateStr() {
        return "";
    }

    /**
     * Date-time fields default to LocalDateTime.MIN, the earliest value LocalDateTime can hold. An
     * unset time is therefore non-null and sorts before any other LocalDateTime.
     */
    private static LocalDateTime defaultGoodTillDate() {
        return LocalDateTime.MIN;
    }

    private static String defaultDealer() {
        return "";
    }

    private static String defaultLiquidationRef() {
        return "";
    }

    /**
     * Collections.emptyList() returns one shared list, so every record built without
     * setLiquidation holds the same unmodifiable instance.
     */
    private static List<Liquidation> defaultLiquidation() {
        return Collections.emptyList();
    }

    private static String defaultTargetPosition() {
        return "";
    }

    private static String defaultCreateDate() {
        return "";
    }

    private static LocalDateTime defaultCreatedTime() {
        return LocalDateTime.MIN;
    }

    private static String defaultCancelledDate() {
        return "";
    }

    private static String defaultCancelledTimeStr() {
        return "";
    }

    private static String defaultExecutedDate() {
        return "";
    }

    private static String defaultExecutedTimeStr() {
        return "";
    }

    private static LocalDateTime defaultExecutedTime() {
        return LocalDateTime.MIN;
    }

    private static LocalDateTime defaultCancelledTime() {
        return LocalDateTime.MIN;
    }

    /**
     * Gives the same 0.0 an unset double already holds, so an unset executedAmount reads 0.0
     * whether or not its flag is consulted.
     */
    private static double defaultExecutedAmount() {
        return 0.0;
    }

    private static double defaultExecutedPrice() {
        return 0.0;
    }

    /**
     * Collects values through chained setters that each return this, then build() creates the
     * record. Fields with a $set flag get an OrderRecord default when never set. The rest keep
     * Java's initial values: 0, 0.0, false, or null for contractCode.
     */
    public static class OrderRecordBuilder {
        private int orderNo;
        /**
         * The flag, not a null check, records whether setViewRef ran, so setViewRef(null) is kept
         * as null rather than replaced by the default.
         */
        private boolean viewRef$set;
        private String viewRef;
        private int status;
        private boolean account$set;
        private String account;
        /**
         * contractCode has no flag or default, so an unset contractCode reaches the record as
         * null.
         */
        private String contractCode;
        private boolean tradeDate$set;
        private String tradeDate;
        private boolean buyOrSell;
        private double amount;
        private int goodTill;
        private boolean goodTillDateStr$set;
        private String goodTillDateStr;
        private boolean goodTillDate$set;
        private LocalDateTime goodTillDate;
        private double requestPrice;
        private boolean dealer$set;
        private String dealer;
        private int orderType;
        private int liquidationMethod;
        private boolean liquidationRef$set;
        private String liquidationRef;
        private boolean liquidation$set;
        private List<Liquidation> liquidation;
        private int ocoRef;
        private double liqRate;
        private boolean limitOrStop;
        private int trailingStopSize;
        private double refRate;
        private boolean targetPosition$set;
        private String targetPosition;
        private double takeProfitPrice;
        private double stopLossPrice;
        private boolean createDate$set;
        private String createDate;
        private boolean createdTime$set;
        private LocalDateTime createdTime;
        private boolean cancelledDate$set;
        private String cancelledDate;
        private boolean cancelledTimeStr$set;
        private String cancelledTimeStr;
        private boolean executedDate$set;
        private String executedDate;
        private boolean executedTimeStr$set;
        private String executedTimeStr;
        private boolean executedTime$set;
        private LocalDateTime executedTime;
        private boolean cancelledTime$set;
        private LocalDateTime cancelledTime;
        private boolean executedAmount$set;
        private double executedAmount;
        private boolean executedPrice$set;
        private double executedPrice;

        /**
         * Package-private. Callers outside app.account get a builder from OrderRecord.builder() or
         * toBuilder().
         */
        OrderRecordBuilder() {
        }

        /**
         * Setters for unflagged fields only store the value. Calling one twice keeps the last
         * value.
         */
        public OrderRecordBuilder setOrderNo(final int orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        /**
         * Stores the value and raises the flag. Nothing in the builder ever lowers a flag, so a
         * field set once is never defaulted afterwards.
         */
        public OrderRecordBuilder setViewRef(final String viewRef) {
            this.viewRef = viewRef;
            this.viewRef$set = true;
            return this;
        }

        public OrderRecordBuilder setStatus(final int status) {
            this.status = status;
            return this;
        }

        public OrderRecordBuilder setAccount(final String account) {
            this.account = account;
            this.account$set = true;
            return this;
        }

        /**
         * Raises no flag, so setContractCode(null) and never calling it give the record the same
         * null.
         */
        public OrderRecordBuilder setContractCode(final String contractCode) {
            this.contractCode = contractCode;
            return this;
        }

        public OrderRecordBuilder setTradeDate(final String tradeDate) {
            this.tradeDate = tradeDate;
            this.tradeDate$set = true;
            return this;
        }

        public OrderRecordBuilder setBuyOrSell(final boolean buyOrSell) {
            this.buyOrSell = buyOrSell;
            return this;
        }

        public OrderRecordBuilder setAmount(final double amount) {
            this.amount = amount;
            return this;
        }

        public OrderRecordBuilder setGoodTill(final int goodTill) {
            this.goodTill = goodTill;
            return this;
        }

        public OrderRecordBuilder setGoodTillDateStr(final String goodTillDateStr) {
            this.goodTillDateStr = goodTillDateStr;
            this.goodTillDateStr$set = true;
            return this;
        }

        public OrderRecordBuilder setGoodTillDate(final LocalDateTime goodTillDate) {
            this.goodTillDate = goodTillDate;
            this.goodTillDate$set = true;
            return this;
        }

        public OrderRecordBuilder setRequestPrice(final double requestPrice) {
            this.requestPrice = requestPrice;
            return this;
        }

        public OrderRecordBuilder setDealer(final String dealer) {
            this.dealer = dealer;
            this.dealer$set = true;
            return this;
        }

        public OrderRecordBuilder setOrderType(final int orderType) {
            this.orderType = orderType;
            return this;
        }

        public OrderRecordBuilder setLiquidationMethod(final int liquidationMethod) {
            this.liquidationMethod = liquidationMethod;
            return this;
        }

        public OrderRecordBuilder setLiquidationRef(final String liquidationRef) {
            this.liquidationRef = liquidationRef;
            this.liquidationRef$set = true;
            return this;
        }

        /**
         * Keeps the list reference passed in, and build() hands that same list to the record.
         */
        public OrderRecordBuilder setLiquidation(final List<Liquidation> liquidation) {
            this.liquidation = liquidation;
            this.liquidation$set = true;
            return this;
        }

        public OrderRecordBuilder setOcoRef(final int ocoRef) {
            this.ocoRef = ocoRef;
            return this;
        }

        public OrderRecordBuilder setLiqRate(final double liqRate) {
            this.liqRate = liqRate;
            return this;
        }

        public OrderRecordBuilder setLimitOrStop(final boolean limitOrStop) {
            this.limitOrStop = limitOrStop;
            return this;
        }

        public OrderRecordBuilder setTrailingStopSize(final int trailingStopSize) {
            this.trailingStopSize = trailingStopSize;
            return this;
        }

        public OrderRecordBuilder setRefRate(final double refRate) {
            this.refRate = refRate;
            return this;
        }

        public OrderRecordBuilder setTargetPosition(final String targetPosition) {
            this.targetPosition = targetPosition;
            this.targetPosition$set = true;
            return this;
        }

        public OrderRecordBuilder setTakeProfitPrice(final double takeProfitPrice) {
            this.takeProfitPrice = takeProfitPrice;
            return this;
        }

        public OrderRecordBuilder setStopLossPrice(final double stopLossPrice) {
            this.stopLossPrice = stopLossPrice;
            return this;
        }

        public OrderRecordBuilder setCreateDate(final String createDate) {
            this.createDate = createDate;
            this.createDate$set = true;
            return this;
        }

        public OrderRecordBuilder setCreatedTime(final LocalDateTime createdTime) {
            this.createdTime = createdTime;
            this.createdTime$set = true;
            return this;
        }

        public OrderRecordBuilder setCancelledDate(final String cancelledDate) {
            this.cancelledDate = cancelledDate;
            this.cancelledDate$set = true;
            return this;
        }

        public OrderRecordBuilder setCancelledTimeStr(final String cancelledTimeStr) {
            this.cancelledTimeStr = cancelledTimeStr;
            this.cancelledTimeStr$set = true;
            return this;
        }

        public OrderRecordBuilder setExecutedDate(final String executedDate) {
            this.executedDate = executedDate;
            this.executedDate$set = true;
            return this;
        }

        public OrderRecordBuilder setExecutedTimeStr(final String executedTimeStr) {
            this.executedTimeStr = executedTimeStr;
            this.executedTimeStr$set = true;
            return this;
        }

        /**
         * Sets executedTime despite the Value suffix. toBuilder uses this and
         * setCancelledTimeValue to carry the two LocalDateTime times across.
         */
        public OrderRecordBuilder setExecutedTimeValue(final LocalDateTime executedTime) {
            this.executedTime = executedTime;
            this.executedTime$set = true;
            return this;
        }

        /**
         * Sets cancelledTime and raises its flag, so a null passed here survives build() instead
         * of becoming LocalDateTime.MIN.
         */
        public OrderRecordBuilder setCancelledTimeValue(final LocalDateTime cancelledTime) {
            this.cancelledTime = cancelledTime;
            this.cancelledTime$set = true;
            return this;
        }

        /**
         * Raises executedAmount$set, though set and unset both yield 0.0 unless a different value
         * is passed.
         */
        public OrderRecordBuilder setExecutedAmount(final double executedAmount) {
            this.executedAmount = executedAmount;
            this.executedAmount$set = true;
            return this;
        }

        public OrderRecordBuilder setExecutedPrice(final double executedPrice) {
            this.executedPrice = executedPrice;
            this.executedPrice$set = true;
            return this;
        }

        /**
         * Reads fields into locals and never writes the builder's own fields or flags. Calling
         * build() twice gives two equal records, and setter calls made afterwards do not change
         * records already built.
         */
        public OrderRecord build() {
            String viewRef = this.viewRef;
            // Example: if setViewRef was never called, viewRef is null here and the flag is false,
            // so defaultViewRef supplies the value. After setViewRef(null), the flag is true and
            // null is kept.
            if (!this.viewRef$set) viewRef = OrderRecord.defaultViewRef();
            String account = this.account;
            if (!this.account$set) account = OrderRecord.defaultAccount();
            String tradeDate = this.tradeDate;
            if (!this.tradeDate$set) tradeDate = OrderRecord.defaultTradeDate();
            String goodTillDateStr = this.goodTillDateStr;
            if (!this.goodTillDateStr$set) goodTillDateStr = OrderRecord.defaultGoodTillDateStr();
            LocalDateTime goodTillDate = this.goodTillDate;
            if (!this.goodTillDate$set) goodTillDate = OrderRecord.defaultGoodTillDate();
            String dealer = this.dealer;
            if (!this.dealer$set) dealer = OrderRecord.defaultDealer();
            String liquidationRef = this.liquidationRef;
            if (!this.liquidationRef$set) liquidationRef = OrderRecord.defaultLiquidationRef();
            List<Liquidation> liquidation = this.liquidation;
            // An unset list becomes the shared empty list from defaultLiquidation rather than
            // null.
            if (!this.liquidation$set) liquidation = OrderRecord.defaultLiquidation();
            String targetPosition = this.targetPosition;
            if (!this.targetPosition$set) targetPosition = OrderRecord.defaultTargetPosition();
            String createDate = this.createDate;
            if (!this.createDate$set) createDate = OrderRecord.defaultCreateDate();
            LocalDateTime createdTime = this.createdTime;
            if (!this.createdTime$set) createdTime = OrderRecord.defaultCreatedTime();
            String cancelledDate = this.cancelledDate;
            if (!this.cancelledDate$set) cancelledDate = OrderRecord.defaultCancelledDate();
            String cancelledTimeStr = this.cancelledTimeStr;
            if (!this.cancelledTimeStr$set) cancelledTimeStr = OrderRecord.defaultCancelledTimeStr();
            String executedDate = this.executedDate;
            if (!this.executedDate$set) executedDate = OrderRecord.defaultExecutedDate();
            String executedTimeStr = this.executedTimeStr;
            if (!this.executedTimeStr$set) executedTimeStr = OrderRecord.defaultExecutedTimeStr();
            LocalDateTime executedTime = this.executedTime;
            if (!this.executedTime$set) executedTime = OrderRecord.defaultExecutedTime();
            LocalDateTime cancelledTime = this.cancelledTime;
            if (!this.cancelledTime$set) cancelledTime = OrderRecord.defaultCancelledTime();
            double executedAmount = this.executedAmount;
            if (!this.executedAmount$set) executedAmount = OrderRecord.defaultExecutedAmount();
            double executedPrice = this.executedPrice;
            if (!this.executedPrice$set) executedPrice = OrderRecord.defaultExecutedPrice();
            // Arguments must match the constructor parameters position by position. Many of them
            // are Strings or LocalDateTimes, so two swapped fields of the same type would still
            // compile and go unnoticed.
            return new OrderRecord(this.orderNo, viewRef, this.status, account, this.contractCode, tradeDate, this.buyOrSell, this.amount, this.goodTill, goodTillDateStr, goodTillDate, this.requestPrice, dealer, this.orderType, this.liquidationMethod, liquidationRef, liquidation, this.ocoRef, this.liqRate, this.limitOrStop, this.trailingStopSize, this.refRate, targetPosition, this.takeProfitPrice, this.stopLossPrice, createDate, createdTime, cancelledDate, cancelledTimeStr, executedDate, executedTimeStr, executedTime, cancelledTime, executedAmount, executedPrice);
        }

        /**
         * Shows the builder's raw fields, not the defaults build() would apply. An unset viewRef
         * prints viewRef$value=null even though build() would give the defaultViewRef value.
         * Flagged fields carry a $value suffix, and the flags themselves are not printed.
         */
        @Override
        public String toString() {
            return "OrderRecord.OrderRecordBuilder(orderNo=" + this.orderNo + ", viewRef$value=" + this.viewRef + ", status=" + this.status + ", account$value=" + this.account + ", contractCode=" + this.contractCode + ", tradeDate$value=" + this.tradeDate + ", buyOrSell=" + this.buyOrSell + ", amount=" + this.amount + ", goodTill=" + this.goodTill + ", goodTillDateStr$value=" + this.goodTillDateStr + ", goodTillDate$value=" + this.goodTillDate + ", requestPrice=" + this.requestPrice + ", dealer$value=" + this.dealer + ", orderType=" + this.orderType + ", liquidationMethod=" + this.liquidationMethod + ", liquidationRef$value=" + this.liquidationRef + ", liquidation$value=" + this.liquidation + ", ocoRef=" + this.ocoRef + ", liqRate=" + this.liqRate + ", limitOrStop=" + this.limitOrStop + ", trailingStopSize=" + this.trailingStopSize + ", refRate=" + this.refRate + ", targetPosition$value=" + this.targetPosition + ", takeProfitPrice=" + this.takeProfitPrice + ", stopLossPrice=" + this.stopLossPrice + ", createDate$value=" + this.createDate + ", createdTime$value=" + this.createdTime + ", cancelledDate$value=" + this.cancelledDate + ", cancelledTimeStr$value=" + this.cancelledTimeStr + ", executedDate$value=" + this.executedDate + ", executedTimeStr$value=" + this.executedTimeStr + ", executedTime$value=" + this.executedTime + ", cancelledTime$value=" + this.cancelledTime + ", executedAmount$value=" + this.executedAmount + ", executedPrice$value=" + this.executedPrice + ")";
        }
    }
}
