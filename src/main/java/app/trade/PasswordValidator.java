package app.trade;

/**
 * Checks a new password before it is sent: 8 to 16 characters, at least one letter and one digit,
 * and not the user id.
 */
public class PasswordValidator {
    public enum Result { VALID, EMPTY_PASSWORD, INVALID_LENGTH, INVALID_COMPLEXITY }

    public Result validate(String userId, String password) {
        if (password == null || password.isEmpty()) {
            return Result.EMPTY_PASSWORD;
        }
        if (password.length() < 8 || password.length() > 16) {
            return Result.INVALID_LENGTH;
        }
        boolean letter = password.chars().anyMatch(Character::isLetter);
        boolean digit = password.chars().anyMatch(Character::isDigit);
        if (!letter || !digit || password.equalsIgnoreCase(userId)) {
            return Result.INVALID_COMPLEXITY;
        }
        return Result.VALID;
    }
}
