/*
 * Exception carrying a string status code, taken from an ErrorCode value, a plain string, or an
 * int written in decimal. It also carries an optional map of extra string details, with the
 * message and cause passed to Exception.
 */
package app.trade;

import java.util.HashMap;
import java.util.Map;

public class ApiException extends Exception {

    private final String statusCode;
    /**
     * Starts empty and is filled only by the map-taking constructor, which copies the given
     * entries. getExtra returns this same mutable map, so callers can add to it.
     */
    private final Map<String,String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public ApiException(ErrorCode error, String msg) {

        super(msg);
        this.statusCode = error.getValue();
    }


    public ApiException(String statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
    }

    public ApiException(String statusCode, String msg, Map<String, String> extra) {
        super(msg);
        this.statusCode = statusCode;
        this.extra.putAll(extra);
    }

    public ApiException(String statusCode, String msg, Throwable cause) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public ApiException(int statusCode, String msg) {
        super(msg);
        this.statusCode = String.valueOf(statusCode);
    }

    public ApiException(int statusCode, String msg, Throwable cause) {
        super(msg, cause);
        this.statusCode = String.valueOf(statusCode);
    }
}
