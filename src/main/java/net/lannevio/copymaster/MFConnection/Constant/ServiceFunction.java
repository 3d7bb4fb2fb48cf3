/*
 * Defines the integer "what" codes that ServiceRequester puts on each Message it sends to the
 * service, the string keys under which it stores values in each Message's data Bundle, and two
 * Parcelable holders for date-range queries. The codes and keys only work if the receiving side
 * reads the same values, so a changed number or key string breaks that message at run time and not
 * at compile time. The two nested classes write and read their fields in one fixed order through a
 * Parcel, which is how they travel inside a Bundle across the Messenger.
 */
package net.lannevio.copymaster.MFConnection.Constant;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceFunction {

    /**
     * Message codes read by the receiver from Message.what; ServiceRequester passes each one to
     * Message.obtain, and the keep-alive and heartbeat codes sit far above the other codes.
     */
    public static final int MSG_PRICE_INFO = 18;
    public static final int MSG_WATCHLIST = 17;
    public static final int MSG_BULK_MARKET_ORDER = 16;
    public static final int MSG_CHANGE_PASSWORD = 15;
    public static final int MSG_CANCELLED_ORDERS = 13;
    public static final int MSG_EXECUTED_ORDERS = 14;
    public static final int MSG_CLOSED_POSITIONS = 12;
    public static final int DELETE_ORDER = 11;
    public static final int UPDATE_ORDER = 10;
    public static final int MSG_MODIFY_POSITION = 9;
    public static final int MSG_CLOSE_MARKET_ORDER = 8;
    public static final int MSG_PLACE_PENDING_ORDER = 7;
    public static final int MSG_PLACE_MARKET_ORDER = 6;
    /**
     * Holds the same value 10 as UPDATE_ORDER, so a switch on Message.what cannot list both as
     * case labels, and a message sent with either code looks the same on arrival.
     */
    public static final int MODIFY_ORDER = 10;
    public static final int MSG_RECONNECT = 3;
    public static final int LOGIN_REQUEST = 2;
    public static final int MSG_KEEP_ALIVE = 10077;
    public static final int MSG_HEARTBEAT = 10078;

    /**
     * Bundle keys; CLOSE_POSITION_START and CLOSE_POSITION_END carry yyyyMMdd strings for the
     * closed-positions query, and RECONNECT_PRICE_AGENT carries a boolean.
     */
    public static final String CLOSE_POSITION_START = "closeposition_start";
    public static final String CLOSE_POSITION_END = "closeposition_end";
    public static final String RECONNECT_PRICE_AGENT = "reconnect_price_agent";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "passwd";
    public static final String BY_MANUAL = "byManual";
    public static final String PASSWORD_TOKEN = "pwdToken";
    public static final String IS_LOGIN = "islogin";
    public static final String REQUEST_LOGIN = "requestlogin";
    public static final String OLD_PASSWORD = "oldpassword";
    public static final String NEW_PASSWORD = "newpassword";
    public static final String TYPE = "type";
    public static final String LEVEL = "level";
    /**
     * ServiceRequester.login stores -1 under this key, the same number as NONE_INDEX.
     */
    public static final String CONNECTION_INDEX = "connidx";
    public static final String ACCOUNT_TYPE = "ptype";

    public static final int NO_TYPE = 0;

    public static final String ORDER_TYPE = "order_type";
    public static final String PRODUCT_CODE = "product_code";
    public static final String QUANTITY = "qty";
    public static final String PRICE = "price";
    public static final String ORDER_STOP_LOSS = "order_sl";
    public static final String ORDER_STOP_LOSS_GOOD_TIL = "order_sl_goodtil";
    public static final String ORDER_TAKE_PROFIT = "order_tp";
    public static final String ORDER_TAKE_PROFIT_GOOD_TIL = "order_tp_goodtil";
    public static final String ORDER_PRICE_TAG = "order_pricetag";
    public static final String ORDER_NO = "order_no";
    public static final String ORDER_LIQUIDATION_METHOD = "order_liqmethod";
    public static final String ORDER_SLIPPAGE = "order_slippage";
    public static final String ORDER_GOOD_TIL = "order_goodtil";
    public static final int NO_VALUE = 0;
    public static final int MESSAGE_58 = 58;

    public static final String WATCHLIST = "watchlist";

    public static final int NONE_INDEX = -1;

    public static final String RESULT_KEY = "result";

    public static final int LOGIN = 2;

    public static final String PRICE_INFO_CODE = "priceinfocode";

    public static final int PERIOD_MONTH = 1;
    public static final int PERIOD_WEEK = 1;

    /**
     * ServiceRequester compares its days argument with NO_ORDER, so a days value of 0 is what sets
     * todayOnly on the date-range parameters.
     */
    public static final int NO_ORDER = 0;
    public static final int MSG_FIVE = 5;

    /**
     * Date range for the executed-orders query; ServiceRequester fills both dates as yyyyMMdd text
     * and sets todayOnly only when days is 0, leaving it false for explicit date ranges.
     */
    public static class RequestExecutedOrderParam implements Parcelable {

        public String startDate;
        public String endDate;
        public boolean todayOnly;

        /**
         * Lets Android rebuild the object from a Parcel when the Bundle holding it is unpacked;
         * Android looks for a public static field with exactly this name.
         */
        public static final Creator<RequestExecutedOrderParam> CREATOR = new Creator<RequestExecutedOrderParam>() {
            @Override public RequestExecutedOrderParam createFromParcel(Parcel in) {
                return new RequestExecutedOrderParam(in);
            }

            @Override public RequestExecutedOrderParam[] newArray(int size) {
                return new RequestExecutedOrderParam[size];
            }
        };

        public RequestExecutedOrderParam() {
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Fields go out in the order startDate, endDate, todayOnly, and the Parcel constructor
         * must read them back in that same order, since a Parcel stores no field names.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.startDate);
            dest.writeString(this.endDate);
            // The flag travels as one byte, 1 for true and 0 for false; on reading, any nonzero
            // byte becomes true.
            dest.writeByte((byte) (todayOnly ? 1 : 0));
        }

        protected RequestExecutedOrderParam(Parcel in) {
            this.startDate = in.readString();
            this.endDate = in.readString();
            this.todayOnly = in.readByte() != 0;
        }
    }

    /**
     * Same fields and parcel order as RequestExecutedOrderParam, used for the cancelled-orders
     * query; each class parcels itself, so a field added to one is not added to the other.
     */
    public static class RequestCancelledOrderParam implements Parcelable {

        public String startDate;
        public String endDate;
        public boolean todayOnly;

        public static final Creator<RequestCancelledOrderParam> CREATOR = new Creator<RequestCancelledOrderParam>() {
            @Override public RequestCancelledOrderParam createFromParcel(Parcel in) {
                return new RequestCancelledOrderParam(in);
            }

            @Override public RequestCancelledOrderParam[] newArray(int size) {
                return new RequestCancelledOrderParam[size];
            }
        };

        public RequestCancelledOrderParam() {
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.startDate);
            dest.writeString(this.endDate);
            dest.writeByte((byte) (todayOnly ? 1 : 0));
        }

        protected RequestCancelledOrderParam(Parcel in) {
            this.startDate = in.readString();
            this.endDate = in.readString();
            this.todayOnly = in.readByte() != 0;
        }
    }
}
