/*
 * Immutable result of a login: the trade date, tradable contract codes, a password token with its
 * age and first-login flag, password control settings, a web base link, two numeric limits and the
 * price agent connection list. The package-private constructor is reached only through
 * LoginReplyBuilder, whose setters can be called in any order before build. The AccountState
 * accessors return the stored references directly. equals, hashCode and toString each read all ten
 * fields through those accessors.
 */
package app.trade;

import app.model.AccountState;
import app.account.PasswordControl;

import java.time.LocalDate;
import java.util.List;

public final class LoginReply implements AccountState {

    /**
     * Stored as given; a null date is allowed and is handled by equals and hashCode.
     */
    private final LocalDate tradeDate;
    /**
     * The list reference is kept without a copy. A caller that later changes its list changes this
     * reply too, along with its equals and hash results.
     */
    private final List<String> tradableContracts;
    private final String passwordToken;
    /**
     * Compared and hashed as a plain int, with no range checks here.
     */
    private final int passwordAge;
    private final boolean firstLogin;
    /**
     * Compared through its own equals and hashCode, which decide whether two replies with
     * separately built controls match.
     */
    private final PasswordControl passwordControl;
    private final String webBaseLink;
    private final int maxCount;
    private final int accountLimit;
    /**
     * Held as given, like the contract list. List equality also depends on
     * PriceAgentConnectionConfig.equals for each element.
     */
    private final List<PriceAgentConnectionConfig> priceAgentAddresses;

    /**
     * Package-private: the builder is the only route here from outside the package, and no
     * argument is checked.
     */
    LoginReply(LocalDate tradeDate, List<String> tradableContracts, String passwordToken, int passwordAge, boolean firstLogin, PasswordControl passwordControl, String webBaseLink, int maxCount, int accountLimit, List<PriceAgentConnectionConfig> priceAgentAddresses) {
        this.tradeDate = tradeDate;
        this.tradableContracts = tradableContracts;
        this.passwordToken = passwordToken;
        this.passwordAge = passwordAge;
        this.firstLogin = firstLogin;
        this.passwordControl = passwordControl;
        this.webBaseLink = webBaseLink;
        this.maxCount = maxCount;
        this.accountLimit = accountLimit;
        this.priceAgentAddresses = priceAgentAddresses;
    }

    /**
     * Returns a new builder on each call, with every field at 0, false or null.
     */
    public static LoginReplyBuilder builder() {
        return new LoginReplyBuilder();
    }

    @Override
    public String getPasswordToken() {
        return this.passwordToken;
    }

    /**
     * Returns the flag given to the builder, or false when the builder's firstLogin setter was
     * never called.
     */
    @Override
    public boolean isFirstLogin() {
        return this.firstLogin;
    }

    /**
     * All ten fields take part, and any object field may be null on both sides. Dates compare by
     * calendar value through LocalDate.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LoginReply)) return false;
        final LoginReply other = (LoginReply)o;
        // The four primitive fields are checked first, so a mismatch there returns before any list
        // is compared element by element.
        if (this.getPasswordAge() != other.getPasswordAge()) return false;
        if (this.isFirstLogin() != other.isFirstLogin()) return false;
        if (this.getMaxCount() != other.getMaxCount()) return false;
        if (this.getAccountLimit() != other.getAccountLimit()) return false;
        // The agent list is compared before the other object fields, the reverse of its position
        // in hashCode. The order changes only how soon a mismatch is found, not the result.
        final List this$priceAgentAddresses = this.getPriceAgentAddresses(), other$priceAgentAddresses = other.getPriceAgentAddresses();
        if (this$priceAgentAddresses == null ? other$priceAgentAddresses != null : !this$priceAgentAddresses.equals(other$priceAgentAddresses)) return false;
        final LocalDate this$tradeDate = this.getTradeDate(), other$tradeDate = other.getTradeDate();
        if (this$tradeDate == null ? other$tradeDate != null : !this$tradeDate.equals(other$tradeDate)) return false;
        final List this$tradableContracts = this.getTradableContracts(), other$tradableContracts = other.getTradableContracts();
        if (this$tradableContracts == null ? other$tradableContracts != null : !this$tradableContracts.equals(other$tradableContracts)) return false;
        final String this$passwordToken = this.getPasswordToken(), other$passwordToken = other.getPasswordToken();
        if (this$passwordToken == null ? other$passwordToken != null : !this$passwordToken.equals(other$passwordToken)) return false;
        final PasswordControl this$passwordControl = this.getPasswordControl(), other$passwordControl = other.getPasswordControl();
        if (this$passwordControl == null ? other$passwordControl != null : !this$passwordControl.equals(other$passwordControl)) return false;
        final String this$webBaseLink = this.getWebBaseLink(), other$webBaseLink = other.getWebBaseLink();
        if (this$webBaseLink == null ? other$webBaseLink != null : !this$webBaseLink.equals(other$webBaseLink)) return false;
        return true;
    }

    /**
     * Returns the stored list itself, so changes made through it are visible in this reply.
     */
    @Override
    public List<String> getTradableContracts() {
        return this.tradableContracts;
    }

    @Override
    public String getWebBaseLink() {
        return this.webBaseLink;
    }

    /**
     * Uses the same ten fields as equals, so equal replies hash alike. With passwordAge 0 and
     * firstLogin false, the running value is 59, then 59*59+97 = 3578, before the object fields.
     * Each null object field then adds 43 after a multiply by 59. Later steps exceed the int range
     * and wrap, which only changes the hash value.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // passwordAge is added raw; a negative age simply lowers the running value before the next
        // multiply.
        result = result * PRIME + this.getPasswordAge();
        result = result * PRIME + (this.isFirstLogin() ? 79 : 97);
        final Object $tradeDate = this.getTradeDate();
        result = result * PRIME + ($tradeDate == null ? 43 : $tradeDate.hashCode());
        final List $tradableContracts = this.getTradableContracts();
        result = result * PRIME + ($tradableContracts == null ? 43 : $tradableContracts.hashCode());
        final Object $passwordToken = this.getPasswordToken();
        result = result * PRIME + ($passwordToken == null ? 43 : $passwordToken.hashCode());
        final Object $passwordControl = this.getPasswordControl();
        result = result * PRIME + ($passwordControl == null ? 43 : $passwordControl.hashCode());
        final Object $webBaseLink = this.getWebBaseLink();
        result = result * PRIME + ($webBaseLink == null ? 43 : $webBaseLink.hashCode());
        // maxCount and accountLimit are hashed between the object fields, in a different place
        // than in equals, which affects only the resulting number.
        result = result * PRIME + this.getMaxCount();
        result = result * PRIME + this.getAccountLimit();
        final Object $priceAgentAddresses = this.getPriceAgentAddresses();
        result = result * PRIME + ($priceAgentAddresses == null ? 43 : $priceAgentAddresses.hashCode());
        return result;
    }

    @Override
    public int getMaxCount() {
        return this.maxCount;
    }

    @Override
    public int getAccountLimit() {
        return this.accountLimit;
    }

    @Override
    public List<PriceAgentConnectionConfig> getPriceAgentAddresses() {
        // Returns the stored agent list reference, which is null if the builder never set it.
        return this.priceAgentAddresses;
    }

    @Override
    public PasswordControl getPasswordControl() {
        return this.passwordControl;
    }

    /**
     * Returns null when no trade date was set.
     */
    @Override
    public LocalDate getTradeDate() {
        return this.tradeDate;
    }

    @Override
    public int getPasswordAge() {
        return this.passwordAge;
    }

    @Override
    public String toString() {
        // Joins the ten fields through their accessors, so nested lists and the password control
        // print through their own toString.
        return "LoginReplyImpl(tradeDate=" + this.getTradeDate() + ", tradableContract=" + this.getTradableContracts() + ", passwordToken=" + this.getPasswordToken() + ", passwordAge=" + this.getPasswordAge() + ", firstLogin=" + this.isFirstLogin() + ", passwordControl=" + this.getPasswordControl() + ", webBaseLink=" + this.getWebBaseLink() + ", maxCount=" + this.getMaxCount() + ", accountLimit=" + this.getAccountLimit() + ", priceAgentAddresses=" + this.getPriceAgentAddresses() + ")";
    }

    /**
     * Mutable collector with one field per reply field; fields never set reach build as 0, false
     * or null.
     */
    public static class LoginReplyBuilder {
        private LocalDate tradeDate;
        private List<String> tradableContracts;
        private String passwordToken;
        private int passwordAge;
        private boolean firstLogin;
        private PasswordControl passwordControl;
        private String webBaseLink;
        private int maxCount;
        private int accountLimit;
        private List<PriceAgentConnectionConfig> priceAgentAddresses;

        LoginReplyBuilder() {
        }

        /**
         * Passes the current values straight through, so replies built twice from one builder
         * share the same list and object references.
         */
        public LoginReply build() {
            return new LoginReply(this.tradeDate, this.tradableContracts, this.passwordToken, this.passwordAge, this.firstLogin, this.passwordControl, this.webBaseLink, this.maxCount, this.accountLimit, this.priceAgentAddresses);
        }

        /**
         * Each setter stores its argument unchecked and returns the builder for chaining; a later
         * call overwrites an earlier one.
         */
        public LoginReplyBuilder webBaseLink(String webBaseLink) {
            this.webBaseLink = webBaseLink;
            return this;
        }

        public String toString() {
            return "LoginReplyImpl.LoginReplyImplBuilder(tradeDate=" + this.tradeDate + ", tradableContract=" + this.tradableContracts + ", passwordToken=" + this.passwordToken + ", passwordAge=" + this.passwordAge + ", firstLogin=" + this.firstLogin + ", passwordControl=" + this.passwordControl + ", webBaseLink=" + this.webBaseLink + ", maxCount=" + this.maxCount + ", accountLimit=" + this.accountLimit + ", priceAgentAddresses=" + this.priceAgentAddresses + ")";
        }

        public LoginReplyBuilder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public LoginReplyBuilder accountLimit(int accountLimit) {
            this.accountLimit = accountLimit;
            return this;
        }

        public LoginReplyBuilder priceAgentAddresses(List<PriceAgentConnectionConfig> priceAgentAddresses) {
            this.priceAgentAddresses = priceAgentAddresses;
            return this;
        }

        public LoginReplyBuilder firstLogin(boolean firstLogin) {
            this.firstLogin = firstLogin;
            return this;
        }

        public LoginReplyBuilder passwordAge(int passwordAge) {
            this.passwordAge = passwordAge;
            return this;
        }

        public LoginReplyBuilder passwordControl(PasswordControl passwordControl) {
            this.passwordControl = passwordControl;
            return this;
        }

        public LoginReplyBuilder passwordToken(String passwordToken) {
            this.passwordToken = passwordToken;
            return this;
        }

        /**
         * Takes the list reference itself; build hands that same reference to the reply.
         */
        public LoginReplyBuilder tradableContracts(List<String> tradableContracts) {
            this.tradableContracts = tradableContracts;
            return this;
        }

        public LoginReplyBuilder tradeDate(LocalDate tradeDate) {
            this.tradeDate = tradeDate;
            return this;
        }
    }
}
