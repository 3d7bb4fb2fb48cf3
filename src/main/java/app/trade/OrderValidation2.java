package app.trade;

import a.a.a.b.r4;
import a.a.a.c.f2;
import a.a.a.c.i2;
import a.a.a.d.i0;
import a.a.a.d.y0;

import app.model.TradeDetail;
import app.account.Contract;
import app.account.ContractInfo;

public class OrderValidation2 {
    /**
     * Built per call because the amount limits depend on this contract and its info.
     */
    public static y0<TradeDetail> validate(Contract contract, ContractInfo info) {
        return baseRules()
                .b(TradeDetail::getAmount, "amount", (i2<TradeDetail> i) -> i
                        .b(PriceFilters.isAtLeast(contract, info), ErrorCode.INVALID_AMOUNT_MIN.getValue(), "invalid amount. less than threshold")
                        .b(PriceFilters.isMultipleOf(contract, info), ErrorCode.INVALID_AMOUNT_INC.getValue(), "invalid amount. should be size of certain number"))
                .a();
    }
    /**
     * Rules shared by every contract; validate() adds contract-specific amount checks under the
     * same "amount" key.
     */
    public static r4<TradeDetail> baseRules() {
        return r4.<TradeDetail>d()
                .c(TradeDetail::getContractCode, "contractCode", i0::e)
                .b(TradeDetail::getAmount, "amount", i -> i.a(0d))
                .b(TradeDetail::getGoodTill, "goodTill", k -> k.b(0).h(2))
                .b(TradeDetail::getTakeProfitGoodTil, "takeProfitGoodTil", k -> k.b(0).h(2))
                .b(TradeDetail::getStopLossGoodTil, "stopLossGoodTil", k -> k.b(0).h(2))
                .c(TradeDetail::getRefOrder, "refOrder", f2::z)
                .c(TradeDetail::getComment, "comment", i0::e);
    }
}
