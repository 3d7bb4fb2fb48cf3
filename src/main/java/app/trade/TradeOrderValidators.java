/*
 * Builds a YAVI validator for a trade item's amount from two PriceFilters predicates bound to the
 * given contract and its info.
 */
package app.trade;

import am.ik.yavi.builder.ValidatorBuilder;
import am.ik.yavi.core.Validator;

import app.account.Contract;
import app.account.ContractInfo;
import app.model.TradeItem;

/**
 * Checks the new amount of an edited order against the contract's minimum and step.
 */
public class TradeOrderValidators {
    public static Validator<TradeItem> buildAmountValidator(Contract contract, ContractInfo info) {
        // Each predicate is a separate constraint with its own ErrorCode value, so one amount can
        // fail both the minimum and the increment check.
        return ValidatorBuilder.<TradeItem>of()
                ._double(TradeItem::getAmount, "amount", c -> c
                        .predicate(PriceFilters.isAtLeast(contract, info), ErrorCode.INVALID_AMOUNT_MIN.getValue(), "invalid amount. less than threshold")
                        .predicate(PriceFilters.isMultipleOf(contract, info), ErrorCode.INVALID_AMOUNT_INC.getValue(), "invalid amount. should be size of certain number"))
                .build();
    }
}
