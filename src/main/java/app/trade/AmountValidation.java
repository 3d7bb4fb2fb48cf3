/*
 * Validates that a trade detail's amount is strictly greater than zero, reporting the given
 * message when it is not.
 */
package app.trade;

import am.ik.yavi.builder.ValidatorBuilder;
import am.ik.yavi.core.Validator;

import app.model.TradeDetail;

public class AmountValidation {

    public final static Validator<TradeDetail> POSITIVE_AMOUNT_VALIDATOR = ValidatorBuilder.<TradeDetail>of()
            ._double(TradeDetail::getAmount, "amount should be greater than zero", check -> check.greaterThan(0.0))
            .build();

}
