package app.trade;

import a.a.a.b.r4;
import a.a.a.d.y0;

import app.model.TradeDetail;

public class AmountValidation {

    /**
     * Checks TradeDetail.getAmount against 0.0; the failure message reads "amount should be
     * greater than zero".
     */
    public final static y0<TradeDetail> POSITIVE_AMOUNT_VALIDATOR = r4.<TradeDetail>d()
            .b(TradeDetail::getAmount, "amount should be greater than zero", check -> check.a(0.0))
            .a();

}
