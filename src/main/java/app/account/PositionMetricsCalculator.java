package app.account;

import lombok.Value;

/**
 * Floating profit and market value of one open position, in the account currency.
 */
public class PositionMetricsCalculator {
    @Value
    public static class Metrics {
        double profit;
        double value;
    }

    /**
     * A buy is valued at the bid and a sell at the ask; the result is converted from the
     * contract's currency with FxConverter and then with the account's currency rate. Without a
     * price or contract, profit and value are 0.
     */
    public static Metrics calculate(Position position, AccountRepository account, ContractState market) {
        ContractPrice price = market.getPrices().get(position.getContract());
        Contract contract = market.getContracts().get(position.getContract());
        if (price == null || contract == null) return new Metrics(0, 0);
        AccountSettings settings = account.getBalanceRecord();
        double rate = settings.getCr();
        String baseCurrency = rate == 1.0 ? settings.getSc() : "USD";

        double close = position.isBuy() ? price.getBid() : price.getAsk();
        double diff = position.isBuy() ? close - position.getEntryPrice() : position.getEntryPrice() - close;
        double fx = 1.0;
        FxConverter.FxQuote quote = FxConverter.findQuote(market, contract.getCurrencyCode(), baseCurrency);
        if (quote != null) {
            fx = quote.isDirect() ? quote.bid() : 1.0 / quote.bid();
        }
        return new Metrics(diff * position.getQuantity() * fx * rate, close * position.getQuantity() * fx * rate);
    }
}
