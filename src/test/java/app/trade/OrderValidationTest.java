/*
 * Checks the yavi validator from OrderValidation on order amounts, measured in lots of the
 * contract's size. It also checks that ContractSetting fills in missing lot data from the contract
 * and rejects a setting with no contract code.
 */
package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import am.ik.yavi.core.ConstraintViolations;
import am.ik.yavi.core.Validator;
import app.account.Contract;
import app.account.ContractInfo;
import app.model.TradeRecord;
import org.junit.Test;

public class OrderValidationTest {

    @Test
    public void amountMustReachTheMinimumAndFollowTheStep() {
        // One lot is 1000 units; at least 1 lot, in steps of 0.5 lot.
        Contract contract = Contract.builder().contractCode("EURUSD").contractSize(1000).build();
        // The minimum of 1 lot is 1000 units, and the step of 0.5 lot is 500 units.
        ContractInfo info = ContractInfo.builder().minLot(1).incrementLot(0.5).build();
        Validator<TradeRecord> validator = OrderValidation.validator(contract, info);

        // 1500 units is 1.5 lots, which is at least 1 and a multiple of 0.5.
        assertTrue(validator.validate(deal(1500)).isValid());

        // 500 units is 0.5 lot, below the 1-lot minimum.
        ConstraintViolations tooSmall = validator.validate(deal(500));
        assertEquals(ErrorCode.INVALID_AMOUNT_MIN.getValue(), tooSmall.get(0).messageKey());

        // 1200 units is 1.2 lots, above the minimum but not a multiple of 0.5, so the step rule
        // fails.
        ConstraintViolations offStep = validator.validate(deal(1200));
        assertEquals(ErrorCode.INVALID_AMOUNT_INC.getValue(), offStep.get(0).messageKey());
    }

    @Test
    public void contractSettingIsFilledInAndCheckedBeforeUse() {
        // With no spread info, the lots come from the contract's own minimum amount.
        ContractSetting setting = ContractSetting.builder().partial(Contract.builder().contractCode("EURUSD").tradeSizeMin(1000).build()).build();
        // normalize derives the spread info; the expected increment of 1000 equals tradeSizeMin.
        setting.normalize();
        setting.validate();
        assertEquals(1000, ((ContractInfo) setting.getSpreadPartial()).getIncrementLot(), 0);

        ContractSetting noCode = ContractSetting.builder().partial(Contract.builder().decimalPlace(5).build()).build();
        // A contract with only decimalPlace has no code, so validate throws.
        assertThrows(IllegalStateException.class, noCode::validate);
    }

    /**
     * Every test deal is a buy of EURUSD at 1.1; only the amount varies.
     */
    private static AddDealRequest deal(double amount) {
        return AddDealRequest.builder().setContractCode("EURUSD").setPrice(1.1).setBuyOrSell(true)
                .setAmount(amount).build();
    }
}
