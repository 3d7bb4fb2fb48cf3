package app.account;

import lombok.Builder;
import lombok.Value;

/**
 * Password rules sent with the login reply (passctrl_msg): minimum and maximum length, required
 * counts of lower case, upper case, digit and symbol characters, and the password age.
 */
@Value
@Builder(setterPrefix = "set")
public class PasswordControl {
    boolean firstLogin;
    String sbList;
    int passwdAge;
    boolean aro;
    int mnl;
    int mxl;
    int nol;
    int nou;
    int nod;
    int nos;
    int mad;
}
