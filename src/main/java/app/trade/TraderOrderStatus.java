/*
 * Order states, each paired with a fixed integer status code from 0 to 6 in declaration order,
 * returned by getStatus.
 */
package app.trade;

public enum TraderOrderStatus {
	TRADER_RECEIVE_ORDER_MSG_SUCCESS(0), TRADER_REQUEST_ORDER_RETURN(1), TRADER_RECEIVE_DEALER_ESTABLISH_ORDER(2),
	TRADER_RECEIVE_ORDER_MSG_REJECT(3), TRADER_RECEIVE_END_ORDER(4), TRADER_RECEIVE_ORDER_HOLD(5),
	TRADER_RECEIVE_ORDER_DEALER_UNAVAILABLE(6);

	private final int status;

	private TraderOrderStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
