/*
 * Rejected action used when the rejection info has no payload. Its payload is always null, and its
 * error comes from the info.
 */
package app.stream.update;

class RejectedActionImpl implements AsyncThunk.RejectedAction {

    final AsyncThunk outer;
    final AsyncThunk.RejectedInfo info;
    final String type;

    RejectedActionImpl(AsyncThunk outer, AsyncThunk.RejectedInfo info, String type) {
        this.outer = outer;
        this.info = info;
        this.type = type;
    }


    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        return this.info.getRequest();
    }

    @Override
    public Object getError() {
        // This is the Throwable for error rejections. It is null for a ThunkRejectedException
        // whose value was null.
        return this.info.getError();
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public Object getPayload() {
        return null;
    }
}
