/*
 * Aggregates the snapshot's positions per contract, then turns those aggregates into one
 * account-wide charge, value and ratio with three threshold flags. calculateValuations walks every
 * priced contract, sums the buy-side and sell-side quantities and per-position metrics, and
 * attaches FX rates toward a base currency. calculateSummary calls it, reads market prices and
 * contract sizes for each result, and picks a charge formula by the account type. Both methods
 * read the same snapshot and stop early when it has no balance record: the first returns an empty
 * map and the second returns null.
 */
package app.account;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

public class PositionCalculator {
    /**
     * Read-only per-contract result of calculateValuations. buyPrice and sellQuantity hold summed
     * buy and sell quantities, and costBasis holds summed metric profit. commission and
     * grossProfit hold summed amounts. lotsTotal, sellPrice and taxRate hold the margin and
     * interest values of the last position visited, and the two fx values are the conversion
     * rates.
     */
    public interface SymbolValuation {
        double buyPrice();

        double sellQuantity();

        double lotsTotal();

        double sellPrice();

        double costBasis();

        double taxRate();

        double commission();

        double grossProfit();

        double fxRateInverse();

        double fxRate();
    }

    /**
     * The result is keyed by contract code, and each value captures its numbers at call time. A
     * contract is left out when it has no price or when neither side sums to a positive quantity.
     */
    public static Map<String, SymbolValuation> calculateValuations(PortfolioSnapshot portfolioSnapshot) {
        AccountSettings accountSettings = portfolioSnapshot.getAccountState().getBalanceRecord();
        SortedMap<Integer, Position> positions = portfolioSnapshot.getTrades().getPositions();
        if (accountSettings == null) return Collections.emptyMap();
        // The settings' currency is used only when getCr is exactly 1.0; any other value, such as
        // 0.5, makes USD the target for FX lookups.
        String baseCurrency = accountSettings.getCr()==1.0? accountSettings.getSc() : "USD";

        var out = new HashMap<String, SymbolValuation>();
        for (Contract symbolContract : portfolioSnapshot.getMarket().getContracts().values()) {
            ContractPrice cur = portfolioSnapshot.getMarket().getPrices().get(symbolContract.getContractCode());

            // Unpriced contracts are skipped before any position is read, so calculateSummary
            // never sees them.
            if (cur == null) continue;

            double buyPrice = 0.0;
            double sellQuantity = 0.0;
            double lotsTotal = 0.0;
            double sellPrice = 0.0;
            double costBaseSum = 0.0;
            double taxRate = 0.0;
            double grossProfitSum = 0.0;
            double commissionSum = 0.0;


            // Positions are matched by contract code with a null-safe compare and visited in
            // ascending key order; buy positions are handled before sell positions.
            for (Position position : positions.values().stream().filter(x -> Objects.equals(x.getContract(),
                    symbolContract.getContractCode())).filter(Position::isBuy).toList()) {
                PositionMetricsCalculator.Metrics positionMetricsResult =
                        PositionMetricsCalculator.calculate(position, portfolioSnapshot.getAccountState(),
                                portfolioSnapshot.getMarket());

                // This total of buy quantities, not a price, is what buyPrice reports.
                buyPrice += position.getQuantity();
                // Metric profit from both sides goes into this one sum.
                costBaseSum += positionMetricsResult.getProfit();

                // These three are overwritten rather than summed, so the last matching position
                // wins, and a sell position overrides any buy position.
                lotsTotal  = position.getNormalMargin();
                sellPrice  = position.getHighMargin();
                taxRate  = position.getInterestRate();
                commissionSum += position.getCommission();
                // Example: quantity 10, entry 50 and interest 2 add 10 × 50 × 0.02 = 10.
                grossProfitSum += (position.getQuantity() * position.getEntryPrice()) *
                        ((position.getInterestRate() / 100));

            }
            for (Position position : positions.values().stream().filter(x -> Objects.equals(x.getContract(),
                    symbolContract.getContractCode())).filter(x -> !x.isBuy()).toList()) {
                PositionMetricsCalculator.Metrics positionMetricsResult =
                        PositionMetricsCalculator.calculate(position, portfolioSnapshot.getAccountState(),
                                portfolioSnapshot.getMarket());

                sellQuantity += position.getQuantity();

                costBaseSum += positionMetricsResult.getProfit();

                lotsTotal  = position.getNormalMargin();
                sellPrice  = position.getHighMargin();
                taxRate  = position.getInterestRate();
                commissionSum += position.getCommission();
                grossProfitSum += (position.getQuantity() * position.getEntryPrice()) *
                        ((position.getInterestRate() / 100));

            }

            // A contract with no positions, or only zero-quantity ones, ends here and gets no
            // entry.
            if (sellQuantity <= 0 && buyPrice <= 0) continue;

            // Without a quote both rates stay 1.0, leaving amounts unconverted.
            double fxRateInverse = 1.0;
            double fxRate = 1.0;
            FxConverter.FxQuote fx = FxConverter.findQuote(portfolioSnapshot.getMarket(),
                    symbolContract.getCurrencyCode(), baseCurrency);
            if (fx != null) {
                if (fx.isDirect()) {
                    // A direct quote is used as given; otherwise the reciprocals are taken, so a
                    // bid of 1.25 gives 0.8. The inverse rate always comes from the bid and the
                    // direct rate from the ask.
                    fxRateInverse = fx.bid();
                    fxRate = fx.ask();
                } else {
                    fxRateInverse = 1.0 / fx.bid();
                    fxRate =  1.0 / fx.ask();
                }
            }

            // The anonymous class can only capture effectively final locals, hence these copies.
            double buyTotal = buyPrice;
            double sellTotal = sellQuantity;
            double lots = lotsTotal;
            double sellPriceValue = sellPrice;
            double tax = taxRate;
            double fxInverse = fxRateInverse;
            double fxDirect = fxRate;
            double grossProfit = grossProfitSum;
            double commission = commissionSum;
            double costBase = costBaseSum;

            // A later contract with the same code replaces an earlier entry.
            out.put(symbolContract.getContractCode(), new SymbolValuation() {

                @Override
                public double buyPrice() {
                    return buyTotal;
                }

                @Override
                public double sellQuantity() {
                    return sellTotal;
                }

                @Override
                public double lotsTotal() {
                    return lots;
                }

                @Override
                public double sellPrice() {
                    return sellPriceValue;
                }


                @Override
                public double costBasis() {
                    return costBase;
                }

                @Override
                public double taxRate() {
                    return tax;
                }

                @Override
                public double commission() {
                    return commission;
                }

                @Override
                public double grossProfit() {
                    return grossProfit;
                }

                @Override
                public double fxRateInverse() {
                    return fxInverse;
                }

                @Override
                public double fxRate() {
                    return fxDirect;
                }
            });
        }
        return out;
    }

    /**
     * Account-wide result of calculateSummary; each accessor returns a value fixed when the method
     * ran.
     */
    public interface PositionSummary2 {
        boolean isBelowLimitC();
        double adjustedBase();
        boolean isBelowLimitE();
        double accumulatedG();
        double totalCharge();
        boolean isBelowLimitD();
        double accumulatedM();
        double grossValue();
        double netValue();
        double ratio();
    }

    /**
     * Returns null, not an empty summary, when the balance record is missing. With no valuations
     * every sum stays 0 and the ratio becomes Double.MAX_VALUE.
     */
    public static PositionSummary2 calculateSummary(PortfolioSnapshot ps) {
        AccountSettings accountSettings = ps.getAccountState().getBalanceRecord();
        if (accountSettings == null) return null;

        // The type picks the charge formula below; type 3 and any value outside 0 to 9 add no
        // charge.
        int snTypeVar = accountSettings.getType();

        double bb_charge = 0;
        double M_multi = 0;
        double InvestMoney_n_multi = 0;
        double G_multi = 0;
        double pp2_selection_multi_limit = 0;
        double pp2_selection_multi_Balance = 0;
        double TP_PL_Balance = 0;

        double R = 0;
        boolean accountALERT1 = false;
        boolean accountALERT2 = false;
        boolean accountALERT3 = false;

        // Multiplier applied to converted amounts in types 6 and 7.
        double headMon = accountSettings.getCr();

        Map<String, SymbolValuation> valuations = calculateValuations(ps);
        for (Map.Entry<String, SymbolValuation> entry : valuations.entrySet()) {
            // The price exists because calculateValuations keeps only priced codes from this same
            // snapshot.
            ContractPrice cc = ps.getMarket().getPrices().get(entry.getKey());
            Contract contractDetails = ps.getMarket().getContracts().get(entry.getKey());

            SymbolValuation bear = entry.getValue();


            double buyPrice = bear.buyPrice();
            double sellQuantity = bear.sellQuantity();
            double lotsTotal = bear.lotsTotal();
            double sellPrice = bear.sellPrice();
            double costBase = bear.costBasis();

            double i_Tax = bear.taxRate();
            double h_aim = contractDetails.getContractSize();
            double commission = bear.commission();

            double selectedGrossProft = bear.grossProfit();
            double bid = cc.getBid();
            double ask = cc.getAsk();
            boolean BF46_branch = contractDetails.isDealQuote();
            double fxRateInverse = bear.fxRateInverse();
            double fxRate = bear.fxRate();

            // Commission and profit accumulate for every type, before the type-specific charge.
            G_multi = G_multi + commission;
            M_multi = M_multi + costBase;

            if (snTypeVar == 0) {
                // Type 0 charges only the net side, at the ask for a net buy and at the bid for a
                // net sell. Buy 10, sell 4, ask 2 and rate 5 give 6 × 2 × 0.05 = 0.6; equal sides
                // add nothing.
                if (buyPrice > sellQuantity) {
                    bb_charge = bb_charge + (buyPrice - sellQuantity) * ask * (i_Tax / 100);
                } else if (sellQuantity > buyPrice) {
                    bb_charge = bb_charge + (sellQuantity - buyPrice) * bid * (i_Tax / 100);
                }

            } else if (snTypeVar == 1) {
                // Type 1 charges both sides in full.
                bb_charge = bb_charge + ((buyPrice * ask * (i_Tax / 100)) + (sellQuantity * bid * (i_Tax / 100)));

            } else if (snTypeVar == 2) {
                // Net quantity in contract-size units is charged at lotsTotal, and the smaller
                // side (buy when the sides are equal) at sellPrice. Example: buy 300, sell 100,
                // size 100, lotsTotal 50 and sellPrice 20 give 2 × 50 + 1 × 20 = 120.
                double A = Math.abs(buyPrice - sellQuantity) / h_aim * lotsTotal;
                double B = (buyPrice <= sellQuantity) ? buyPrice / h_aim * sellPrice : 0;
                double C = (sellQuantity < buyPrice) ? sellQuantity / h_aim * sellPrice : 0;

                bb_charge = bb_charge + (A + B + C);

            } else if (snTypeVar == 4) {
                double h_aimM = accountSettings.getInitMargin();

                // Types 4 and 5 assign instead of adding, so once any valuation exists the charge
                // is the account's initial margin, whatever the positions.
                bb_charge = h_aimM;

            } else if (snTypeVar == 5) {

                double h_aimM = accountSettings.getInitMargin();

                bb_charge = h_aimM;

            } else if (snTypeVar == 6) {
                // Only the larger side is charged, converted with the contract's rate
                if (buyPrice > sellQuantity) {
                    // Deal-quote contracts convert with the ask-based rate and others with the
                    // bid-based one; equal sides fall to the sell branch. Example: buy 1000, rate
                    // 0.8, tax 2 and headMon 1 add 16 to the charge and 800 to the invested
                    // amount.
                    if (BF46_branch) {
                        double amount = buyPrice * fxRate;
                        bb_charge = bb_charge + i_Tax * amount / 100 * headMon;
                        InvestMoney_n_multi = InvestMoney_n_multi + amount * headMon;
                    } else {
                        double amount = buyPrice * fxRateInverse;
                        bb_charge = bb_charge + i_Tax * amount / 100 * headMon;
                        InvestMoney_n_multi = InvestMoney_n_multi + amount * headMon;
                    }
                } else {
                    if (BF46_branch){
                        double amount = sellQuantity * fxRate;
                        bb_charge = bb_charge + i_Tax * amount / 100 * headMon;
                        InvestMoney_n_multi = InvestMoney_n_multi + amount * headMon;
                    } else{
                        double amount = sellQuantity * fxRateInverse;
                        bb_charge = bb_charge + i_Tax * amount / 100 * headMon;
                        InvestMoney_n_multi = InvestMoney_n_multi + amount * headMon;
                    }
                }
            } else if (snTypeVar == 7) {
                // Type 7 converts and charges both sides, adding both to the invested amount.
                double buyAmount;
                double sellAmount;
                if (BF46_branch){
                    buyAmount = buyPrice * fxRate;
                    sellAmount = sellQuantity * fxRate;
                } else{
                    buyAmount = buyPrice * fxRateInverse;
                    sellAmount = sellQuantity * fxRateInverse;
                }
                bb_charge = bb_charge + buyAmount * i_Tax / 100 * headMon + i_Tax * sellAmount / 100 * headMon;
                InvestMoney_n_multi = InvestMoney_n_multi + buyAmount * headMon;
                InvestMoney_n_multi = InvestMoney_n_multi + sellAmount * headMon;
            } else if (snTypeVar == 8) {
                // Type 8 builds the same total as type 2 step by step: aC equals A + B + C.
                double aA = Math.abs(buyPrice - sellQuantity) / h_aim * lotsTotal;
                double aB = aA + ((buyPrice <= sellQuantity) ? buyPrice / h_aim * sellPrice : 0);
                double aC = aB + ((sellQuantity < buyPrice) ? sellQuantity / h_aim * sellPrice : 0);
                bb_charge = bb_charge + (aC * 1);
            } else if (snTypeVar == 9) {
                // Type 9 charges both sides together, in contract-size units, at lotsTotal.
                double A = Math.abs(buyPrice + sellQuantity) / h_aim * lotsTotal;
                bb_charge = bb_charge + (A * 1);
            }
        }


        // Net value is balance plus profit plus commission minus charge; the gross value below
        // leaves out the charge.
        TP_PL_Balance = accountSettings.getBalance() + M_multi + G_multi - bb_charge;
        pp2_selection_multi_limit = accountSettings.getBalance() + M_multi + G_multi;

        // Types 6 and 7 are measured against the converted invested amount, and other types
        // against the charge itself.
        if (snTypeVar == 6 || snTypeVar == 7) {
            pp2_selection_multi_Balance = InvestMoney_n_multi;
        } else {
            pp2_selection_multi_Balance = bb_charge;
        }

        if (snTypeVar == 6 || snTypeVar == 7) {
            if (pp2_selection_multi_Balance > 0) {
                // Example: gross 1200 over a base of 800 gives 1.5; other types also divide by
                // getFser. A zero or negative base yields Double.MAX_VALUE, which sets no flag
                // unless a threshold is at least that high.
                R = pp2_selection_multi_limit / pp2_selection_multi_Balance;
            } else {
                R = Double.MAX_VALUE;
            }
        } else {
            if (pp2_selection_multi_Balance > 0) {
                R = pp2_selection_multi_limit / (pp2_selection_multi_Balance * accountSettings.getFser());
            } else {
                R = Double.MAX_VALUE;
            }
        }

        double eee = accountSettings.getFamAlert();
        double ddd = accountSettings.getFamCall();
        double ccc = accountSettings.getFamCut();

        // Each flag is true when the ratio is at or below its threshold: the alert level sets E,
        // the call level sets D and the cut level sets C.
        accountALERT1 = R <= eee;
        accountALERT2 = R <= ddd;
        accountALERT3 = R <= ccc;

        double totalCharge_ = bb_charge;
        // Stays 0 for types other than 6 and 7.
        double adjustedBase_ = InvestMoney_n_multi;
        double grossValue_ = pp2_selection_multi_limit;
        double accumulatedM_ = M_multi;
        double accumulatedG_ = G_multi;
        double netValue_ = TP_PL_Balance;
        double ratio_ = R;
        boolean belowLimitE_ = accountALERT1;
        boolean belowLimitD_ = accountALERT2;
        boolean belowLimitC_ = accountALERT3;

        return new PositionSummary2() {
            @Override
            public boolean isBelowLimitC() {
                return belowLimitC_;
            }

            @Override
            public double adjustedBase() {
                return adjustedBase_;
            }

            @Override
            public boolean isBelowLimitE() {
                return belowLimitE_;
            }

            @Override
            public double accumulatedG() {
                return accumulatedG_;
            }

            @Override
            public double totalCharge() {
                return totalCharge_;
            }

            @Override
            public boolean isBelowLimitD() {
                return belowLimitD_;
            }

            @Override
            public double accumulatedM() {
                return accumulatedM_;
            }

            @Override
            public double grossValue() {
                return grossValue_;
            }

            @Override
            public double netValue() {
                return netValue_;
            }

            @Override
            public double ratio() {
                return ratio_;
            }
        };
    }

}
