package app.trade;

import lombok.Builder;
import lombok.Value;

/**
 * Which of the messages that complete a login have arrived.
 */
@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class SyncState {
    boolean type7Full;
    boolean type7Sub3;
    boolean type8Sub2;
    boolean type8Sub3;
    boolean type8Sub4;
    boolean type8Sub7;
    boolean type8Sub8;
    boolean type9;
    boolean type10Sub1;
    boolean type18Sub1;
    boolean type18Sub4;
}
