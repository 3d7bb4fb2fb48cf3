package app.account;

import lombok.Builder;
import lombok.Value;

/**
 * One liquidation leg of an order: the reference of the position it closes and the amount.
 */
@Value
@Builder
public class Liquidation {
    int ref;
    double amount;
}
