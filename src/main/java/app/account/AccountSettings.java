package app.account;

import app.model.AccountBalance;

import lombok.Builder;
import lombok.Value;

/**
 * Balance record of the account, filled from the (10,1) balance message. Money fields are already
 * converted with the login's conversion rate. famAlert, famCall and famCut are the three alert
 * levels as fractions; cr is the currency rate, type the margin system type and sc the settle
 * currency.
 */
@Value
@Builder(setterPrefix = "set", toBuilder = true)
public class AccountSettings implements AccountBalance {
    String account;
    String hierarchy;
    String accountEntity;
    String groupCode;
    public boolean hedged;
    double balance;
    double pe;
    int net;
    int type;
    String mcu;
    double npm;
    double hpm;
    int alk;
    double pbl;
    double sbl;
    double lastBl;
    double dayPl;
    double fser;
    String sref;
    boolean flagged;
    String sync;
    double famAlert;
    double famCall;
    double famCut;
    double mll;
    double mliu;
    double cr;
    int delay;
    double balin;
    double abalin;
    double cl;
    double initMargin;
    double leverage;
    String sc;
    String dc;
}
