/*
 * Checks, for one sell position in USDJPY, that the position's profit is computed in JPY and
 * converted into the USD account currency. It also checks that the account summary's net value
 * adds that profit and the commission to the balance. The test builds the contract, its price, the
 * position, the account and the market by hand, then passes them to PositionMetricsCalculator and
 * PositionCalculator.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;
import org.junit.Test;

public class PositionCalculatorTest {

    @Test
    public void sellPositionProfitIsConvertedToAccountCurrency() {
        TreeMap<String, Contract> contracts = new TreeMap<>();
        // Base USD and quote JPY, so JPY profit is turned into USD by dividing by the USDJPY rate.
        contracts.put("USDJPY", Contract.builder().contractCode("USDJPY").baseCurrency("USD").currencyCode("JPY")
                .contractSize(100000).build());
        TreeMap<String, ContractPrice> prices = new TreeMap<>();
        // The price has a bid of 148.98 and an ask of 149.00, so closing a sell uses 149.00 and
        // the currency conversion uses 148.98.
        prices.put("USDJPY", ContractPrice.builder().contractCode("USDJPY").bid(148.98).ask(149.00).build());
        TreeMap<Integer, Position> positions = new TreeMap<>();
        // A sell of 1000 units at 150.00 with a commission of -2.
        Position sell = Position.builder().positionId(7).contract("USDJPY").buy(false).quantity(1000)
                .entryPrice(150.00).commission(-2).build();
        positions.put(7, sell);
        AccountRepository account = AccountRepository.builder()
                .setBalanceRecord(AccountSettings.builder().setBalance(1000).setCr(1).setSc("USD").setType(0)
                        .setFser(1).build())
                .build();
        ContractState market = ContractState.builder().contracts(contracts).prices(prices).build();
        PortfolioSnapshot snapshot = PortfolioSnapshot.builder().accountState(account)
                .trades(TradeRepository.builder().positions(positions).build()).market(market).build();

        // A sell closes at the ask: (150.00 - 149.00) * 1000 = 1000 JPY, divided by the USDJPY bid.
        double profit = PositionMetricsCalculator.calculate(sell, account, market).getProfit();
        // 1000 / 148.98 is about 6.7123 USD, so the expected net value is about 1000 + 6.7123 - 2
        // = 1004.7123.
        assertEquals(1000 / 148.98, profit, 1e-9);
        // Net value = balance + floating profit + commission - charge (no margin rate, so no charge).
        assertEquals(1000 + profit - 2, PositionCalculator.calculateSummary(snapshot).netValue(), 1e-9);
    }
}
