/*
 * Holds the successful value of one thunk run together with the request that started it, and
 * passes them unchanged to FulfilledActionImpl.
 */
package app.stream.update;

class FulfilledInfoImpl implements AsyncThunk.FulfilledInfo {

    final AsyncThunk outer;
    final Object payload;
    final AsyncThunk.ThunkRequest request;

    FulfilledInfoImpl(AsyncThunk outer, Object payload, AsyncThunk.ThunkRequest request) {
        this.outer = outer;
        this.payload = payload;
        this.request = request;
    }

    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        return request;
    }

    @Override
    public Object getPayload() {
        return payload;
    }
}
