/*
 * Rejected action for rejections that carried a value. The payload is read from the info on each
 * call, and getError is inherited, returning the shared RejectedError marker.
 */
package app.stream.update;

class RejectedWithPayloadActionImpl implements AsyncThunk.RejectedWithPayloadAction {


    final AsyncThunk outer;
    final AsyncThunk.RejectedInfo info;
    final String type;

    RejectedWithPayloadActionImpl(AsyncThunk outer, AsyncThunk.RejectedInfo info, String type) {
        this.outer = outer;
        this.info = info;
        this.type = type;
    }


    @Override
    public AsyncThunk.ThunkRequest getRequest() {
        return this.info.getRequest();
    }

    @Override
    public Object getPayload() {
        return this.info.getPayload();
    }

    @Override
    public String getType() {
        return this.type;
    }
}
