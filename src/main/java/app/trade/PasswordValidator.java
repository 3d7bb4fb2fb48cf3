package app.trade;

import app.account.PasswordControl;

import java.util.function.IntPredicate;

/**
 * Checks a new password before it is sent, against the policy of the login message
 * (passctrl_msg): its length between mnl and mxl, and at least nol letters, nou upper-case
 * letters, nod digits and nos other characters. Without a policy only an empty password fails.
 */
public class PasswordValidator {
    public enum Result { VALID, EMPTY_PASSWORD, INVALID_LENGTH, INVALID_COMPLEXITY }

    private final PasswordControl policy;

    public PasswordValidator(PasswordControl policy) {
        this.policy = policy;
    }

    public Result validate(String userId, String password) {
        if (password == null || password.isEmpty()) {
            return Result.EMPTY_PASSWORD;
        }
        if (policy == null) {
            return Result.VALID;
        }
        if (password.length() < policy.getMnl() || (policy.getMxl() > 0 && password.length() > policy.getMxl())) {
            return Result.INVALID_LENGTH;
        }
        if (count(password, Character::isLetter) < policy.getNol() || count(password, Character::isUpperCase) < policy.getNou()
                || count(password, Character::isDigit) < policy.getNod()
                || count(password, c -> !Character.isLetterOrDigit(c)) < policy.getNos()) {
            return Result.INVALID_COMPLEXITY;
        }
        return Result.VALID;
    }

    private static long count(String text, IntPredicate kind) {
        return text.chars().filter(kind).count();
    }
}
