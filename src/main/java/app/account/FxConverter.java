package app.account;

/**
 * Finds the price that converts amounts from one currency to another among the priced contracts.
 */
public class FxConverter {
    /**
     * Bid and ask of the conversion pair. Direct means the pair quotes the source currency in the
     * target currency (multiply); otherwise the pair is the inverse one (divide).
     */
    public static final class FxQuote {
        private final boolean direct;
        private final double bid;
        private final double ask;

        FxQuote(boolean direct, double bid, double ask) {
            this.direct = direct;
            this.bid = bid;
            this.ask = ask;
        }

        public boolean isDirect() {
            return direct;
        }

        public double bid() {
            return bid;
        }

        public double ask() {
            return ask;
        }
    }

    /**
     * Returns null when the currencies are the same or no priced contract pairs them.
     */
    public static FxQuote findQuote(ContractState market, String fromCurrency, String toCurrency) {
        if (fromCurrency == null || toCurrency == null || fromCurrency.equals(toCurrency)) return null;
        FxQuote inverse = null;
        for (Contract contract : market.getContracts().values()) {
            ContractPrice price = market.getPrices().get(contract.getContractCode());
            if (price == null) continue;
            if (fromCurrency.equals(contract.getBaseCurrency()) && toCurrency.equals(contract.getCurrencyCode())) {
                return new FxQuote(true, price.getBid(), price.getAsk());
            }
            if (inverse == null && toCurrency.equals(contract.getBaseCurrency())
                    && fromCurrency.equals(contract.getCurrencyCode())) {
                inverse = new FxQuote(false, price.getBid(), price.getAsk());
            }
        }
        return inverse;
    }
}
