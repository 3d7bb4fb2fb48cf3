/*
 * Immutable value holding an account's login result, built through a builder whose methods take a
 * "set" prefix, with toBuilder copying an instance to make changed versions. Its constructor is
 * package-private, so code outside app.account must use the builder.
 */
package app.account;

import app.trade.PriceAgentConnectionConfig;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(setterPrefix = "set", toBuilder = true)
@Data
public final class AccountLogin {
    private final String state;
    private final String groupCode;
    private final String displayCur;
    /**
     * Numeric and boolean fields left unset on the builder come out as zero or false.
     */
    private final double convRate;
    private final String convRateOP;
    /**
     * Left null when the builder never sets it, unlike priceAgentAddresses, which defaults to an
     * empty list.
     */
    private final List<String> tradableContract;
    private final boolean tradableContractAll;
    private final LocalDate tradeDate;
    private final String webBaseLink;
    private final String pwdToken;
    private final String sessionId;
    private final PasswordControl passwordControl;
    private final String myid;
    private final boolean firstLogin;
    private final int maxWatchList;
    private final int maxMarketSubs;
    private final List<String> contractSubs;
    /** "priceagents": host:port of each, comma-separated. */
    @Builder.Default
    private final List<PriceAgentConnectionConfig> priceAgentAddresses = Collections.emptyList();
}
