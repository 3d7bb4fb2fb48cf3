/*
 * Pending action emitted first by each AsyncThunk dispatch. It holds the request and its type
 * string, and takes the interface's default null payload.
 */
package app.stream.update;

class PendingActionImpl implements AsyncThunk.PendingAction {

    final AsyncThunk outer;
    final AsyncThunk.ThunkRequest request;
    final String type;

    PendingActionImpl(AsyncThunk outer, AsyncThunk.ThunkRequest request, String type) {
        this.outer = outer;
        this.request = request;
        this.type = type;
    }


    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        return request;
    }

    @Override
    public String getType() {
        return type;
    }
}
