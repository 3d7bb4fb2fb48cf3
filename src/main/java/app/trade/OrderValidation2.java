/*
 * Builds YAVI validators for TradeDetail orders: baseRules holds the field checks that need no
 * contract, and validate adds amount checks tied to one contract and its info.
 */
package app.trade;

import am.ik.yavi.builder.ValidatorBuilder;
import am.ik.yavi.constraint.CharSequenceConstraint;
import am.ik.yavi.constraint.DoubleConstraint;
import am.ik.yavi.core.Constraint;
import am.ik.yavi.core.Validator;

import app.model.TradeDetail;
import app.account.Contract;
import app.account.ContractInfo;

public class OrderValidation2 {
    /**
     * Adds a second set of constraints on amount on top of the base positive check, so an amount
     * must pass both; each failing predicate reports its ErrorCode value as the message key.
     */
    public static Validator<TradeDetail> validate(Contract contract, ContractInfo info) {
        return baseRules()
                ._double(TradeDetail::getAmount, "amount", (DoubleConstraint<TradeDetail> i) -> i
                        .predicate(PriceFilters.isAtLeast(contract, info), ErrorCode.INVALID_AMOUNT_MIN.getValue(), "invalid amount. less than threshold")
                        .predicate(PriceFilters.isMultipleOf(contract, info), ErrorCode.INVALID_AMOUNT_INC.getValue(), "invalid amount. should be size of certain number"))
                .build();
    }
    /**
     * Returns the builder unbuilt so callers can add rules before build. Each goodTill field
     * accepts only 0, 1 or 2; for example 3 or -1 gives a violation.
     */
    public static ValidatorBuilder<TradeDetail> baseRules() {
        return ValidatorBuilder.<TradeDetail>of()
                ._string(TradeDetail::getContractCode, "contractCode", c -> c.notNull())
                ._double(TradeDetail::getAmount, "amount", i -> i.greaterThan(0d))
                ._integer(TradeDetail::getGoodTill, "goodTill", k -> k.greaterThanOrEqual(0).lessThanOrEqual(2))
                ._integer(TradeDetail::getTakeProfitGoodTill, "takeProfitGoodTil", k -> k.greaterThanOrEqual(0).lessThanOrEqual(2))
                ._integer(TradeDetail::getStopLossGoodTill, "stopLossGoodTil", k -> k.greaterThanOrEqual(0).lessThanOrEqual(2))
                ._string(TradeDetail::getRefOrder, "refOrder", c -> c.notBlank())
                ._string(TradeDetail::getComment, "comment", c -> c.notNull());
    }
}
