/*
 * Builds YAVI validators for TradeRecord orders. baseRules holds the field checks that need no
 * contract. validator starts from those rules and adds two amount checks from PriceFilters, tied
 * to the given contract and its info, before building. baseRules creates a new builder on every
 * call, so rules added by one caller do not leak into another validator.
 */
package app.trade;

import am.ik.yavi.builder.ValidatorBuilder;
import am.ik.yavi.constraint.CharSequenceConstraint;
import am.ik.yavi.core.Constraint;
import am.ik.yavi.core.Validator;

import app.model.TradeRecord;
import app.account.Contract;
import app.account.ContractInfo;

public class OrderValidation {
    /**
     * The contract and its info are captured by PriceFilters when the validator is built, so a
     * separate validator is needed per contract. Amount is then checked both by the positive rule
     * in baseRules and by these two predicates, and each predicate reports its own ErrorCode
     * value.
     */
    public static Validator<TradeRecord> validator(Contract contract, ContractInfo contractInfo) {
        return baseRules()
                ._double(TradeRecord::getAmount, "amount",
                        builder -> builder
                                .predicate(PriceFilters.isAtLeast(contract, contractInfo), ErrorCode.INVALID_AMOUNT_MIN.getValue(), "invalid amount. less than threshold")
                                .predicate(PriceFilters.isMultipleOf(contract, contractInfo), ErrorCode.INVALID_AMOUNT_INC.getValue(), "invalid amount. should be size of certain number"))
                .build();
    }

    /**
     * Rules: contractCode must be non-null, and amount must be strictly above 0.0, so an amount of
     * 0 fails. acceptPips must be 0 or more. Both good-till values must lie in 0 to 2 inclusive,
     * so 3 fails. refOrder must not be blank. comment must be non-null but may be empty. The names
     * given here, such as takeProfitGoodTil, are the ones violations report.
     */
    public static ValidatorBuilder<TradeRecord> baseRules() {
        return ValidatorBuilder.<TradeRecord>of()
                ._string(TradeRecord::getContractCode, "contractCode", c -> c.notNull())
                ._double(TradeRecord::getAmount, "amount",
                        builder -> builder.greaterThan(0.0))
                ._integer(TradeRecord::getAcceptPips, "acceptPips",
                        builder -> builder.greaterThanOrEqual(0))
                ._integer(TradeRecord::getTakeProfitGoodTill, "takeProfitGoodTil",
                        builder -> builder.greaterThanOrEqual(0).lessThanOrEqual(2))
                ._integer(TradeRecord::getStopLossGoodTill, "stopLossGoodTil",
                        builder -> builder.greaterThanOrEqual(0).lessThanOrEqual(2))
                ._string(TradeRecord::getRefOrder, "refOrder", c -> c.notBlank())
                ._string(TradeRecord::getComment, "comment", c -> c.notNull());
    }
}
