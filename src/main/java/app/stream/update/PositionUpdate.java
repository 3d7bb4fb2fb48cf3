package app.stream.update;

import app.account.Position;
import java.util.List;
import lombok.Builder;
import lombok.Value;

/**
 * Positions added, modified and removed (by position id) by a (8,7) message, and the order
 * numbers it names.
 */
@Value
@Builder
public class PositionUpdate implements Action<PositionUpdate.Payload> {
    public static final String TYPE = "positionUpdate";
    Payload payload;

    @Override
    public String getType() {
        return TYPE;
    }

    @Value
    @lombok.Builder
    public static class Payload {
        List<Position> added;
        List<Position> modified;
        List<Integer> removed;
        List<String> orderNumbers;
    }
}
