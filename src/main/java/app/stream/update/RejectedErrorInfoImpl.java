/*
 * Rejection info for a thunk whose Single failed with an error other than ThunkRejectedException.
 * Its payload stays the default null, so AsyncThunk wraps it in a RejectedActionImpl.
 */
package app.stream.update;

class RejectedErrorInfoImpl implements AsyncThunk.RejectedInfo {

    final AsyncThunk outer;
    final Throwable error;
    final AsyncThunk.ThunkRequest request;

    RejectedErrorInfoImpl(AsyncThunk outer, Throwable error, AsyncThunk.ThunkRequest request) {
        this.outer = outer;
        this.error = error;
        this.request = request;
    }

    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        return this.request;
    }

    @Override
    public Object getError() {
        return this.error;
    }
}
