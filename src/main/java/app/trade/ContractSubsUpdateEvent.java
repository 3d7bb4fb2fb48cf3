/*
 * Immutable Lombok-built session event reporting contract subscription results: two completion
 * flags, an error label, the subscribed contract codes and overall success.
 */
package app.trade;

import app.model.SessionEvent;
import app.model.Labeled;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public final class ContractSubsUpdateEvent implements SessionEvent {
    private final boolean fxServerSubsCompleted;
    private final boolean priceAgentSubsCompleted;
    private final Labeled error;
    private final List<String> contractSubs;
    private final boolean success;
}
