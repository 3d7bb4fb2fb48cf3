/*
 * Lists the error codes, each carrying a string value that matches its constant name.
 */
package app.trade;

public enum ErrorCode {
  CONTRACT_NOT_FOUND("CONTRACT_NOT_FOUND"),
  ORDER_NOT_FOUND("ORDER_NOT_FOUND"),
  INVALID_AMOUNT_MIN("INVALID_AMOUNT_MIN"),
  INVALID_AMOUNT_INC("INVALID_AMOUNT_INC"),
  INVALID_MULTIPLE_LIQUIDATION_METHOD("INVALID_MULTIPLE_LIQUIDATION_METHOD"),
  INVALID_PRICE_AGENT_SUBSCRIPTION("INVALID_PRICE_AGENT_SUBSCRIPTION");

  /**
   * The value equals name(), so getValue and name() give the same text for every constant.
   */
  private final String value;

  private ErrorCode(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
