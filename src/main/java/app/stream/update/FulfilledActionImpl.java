/*
 * Fulfilled action produced by an AsyncThunk. It stores the type string and the FulfilledInfo, and
 * reads the request and payload from that info on each call.
 */
package app.stream.update;

class FulfilledActionImpl implements AsyncThunk.FulfilledAction {

    final AsyncThunk outer;
    final AsyncThunk.FulfilledInfo result;
    final String type;

    FulfilledActionImpl(AsyncThunk outer, AsyncThunk.FulfilledInfo result, String type) {
        this.outer = outer;
        this.result = result;
        this.type = type;
    }

    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        // The request is the one created at dispatch, so its id matches the earlier pending
        // action's.
        return this.result.getRequest();
    }

    @Override
    public Object getPayload() {
        return result.getPayload();
    }

    @Override
    public String getType() {
        return type;
    }
}
