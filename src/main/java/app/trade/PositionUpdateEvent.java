package app.trade;

import app.model.ClientEvent;

import java.util.List;

import lombok.Value;

/**
 * Represents a client notification for a position changes
 **/
@Value
public class PositionUpdateEvent implements ClientEvent {

    /**
     * Lombok stores the list reference as passed, without copying.
     */
    List<String> orderNos;

}
