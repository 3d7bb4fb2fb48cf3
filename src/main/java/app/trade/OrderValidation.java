package app.trade;

import a.a.a.b.r4;
import a.a.a.c.f2;
import a.a.a.d.i0;
import a.a.a.d.y0;

import app.model.TradeRecord;
import app.account.Contract;
import app.account.ContractInfo;

public class OrderValidation {
    /**
     * Adds the contract-specific amount checks on top of the base rules: the minimum first, then
     * the step size. Each check reports its own ErrorCode value and message.
     */
    public static y0<TradeRecord> validator(Contract contract, ContractInfo contractInfo) {
        return baseRules()
                .b(TradeRecord::getAmount, "amount",
                        builder -> builder
                                .b(PriceFilters.isAtLeast(contract, contractInfo), ErrorCode.INVALID_AMOUNT_MIN.getValue(), "invalid amount. less than threshold")
                                .b(PriceFilters.isMultipleOf(contract, contractInfo), ErrorCode.INVALID_AMOUNT_INC.getValue(), "invalid amount. should be size of certain number"))
                .a();
    }

    /**
     * Shared by validator, which layers its amount checks over these field rules.
     */
    public static r4<TradeRecord> baseRules() {
        return r4.<TradeRecord>d()
                .c(TradeRecord::getContractCode, "contractCode", i0::e)
                .b(TradeRecord::getAmount, "amount",
                        builder -> builder.a(0.0))
                .b(TradeRecord::getAcceptPips, "acceptPips",
                        builder -> builder.b(0))
                .b(TradeRecord::getTakeProfitGoodTil, "takeProfitGoodTil",
                        builder -> builder.b(0).h(2))
                .b(TradeRecord::getStopLossGoodTil, "stopLossGoodTil",
                        builder -> builder.b(0).h(2))
                .c(TradeRecord::getRefOrder, "refOrder", f2::z)
                .c(TradeRecord::getComment, "comment", i0::e);
    }
}
