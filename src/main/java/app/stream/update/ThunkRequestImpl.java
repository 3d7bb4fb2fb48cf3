/*
 * Request record for one AsyncThunk run: the UUID request id generated at dispatch and the
 * argument passed in. Pending, fulfilled and rejected actions all return this same object.
 */
package app.stream.update;

class ThunkRequestImpl implements AsyncThunk.ThunkRequest {

    final AsyncThunk outer;
    final String requestId;
    final Object arg;

    ThunkRequestImpl(AsyncThunk outer, String requestId, Object arg) {
        this.outer = outer;
        this.requestId = requestId;
        this.arg = arg;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public Object getArg() {
        return arg;
    }
}
