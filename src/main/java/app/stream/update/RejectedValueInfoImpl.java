/*
 * Rejection info for a thunk that failed with ThunkRejectedException. It exposes the exception's
 * value as payload and reports no error.
 */
package app.stream.update;

class RejectedValueInfoImpl implements AsyncThunk.RejectedInfo {

    final AsyncThunk outer;
    final AsyncThunk.ThunkRejectedException info;
    final AsyncThunk.ThunkRequest request;

    RejectedValueInfoImpl(AsyncThunk outer, AsyncThunk.ThunkRejectedException info, AsyncThunk.ThunkRequest request) {
        this.outer = outer;
        this.info = info;
        this.request = request;
    }

    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        return this.request;
    }

    @Override
    public Object getPayload() {
        // A non-null value here makes AsyncThunk choose RejectedWithPayloadActionImpl; a null one
        // falls back to RejectedActionImpl.
        return this.info.getValue();
    }

    @Override
    public Object getError() {
        return null;
    }
}
