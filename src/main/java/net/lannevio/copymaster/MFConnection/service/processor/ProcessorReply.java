/*
 * Mutable holder for a status code string and an untyped payload; processors post it on EventBus,
 * and both fields start out null.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

public class ProcessorReply {
    String statusCode;
    Object payload;

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
