/*
 * Immutable system message holding a code and text, with a generated builder.
 */
package app.trade;

import app.fx.model.SystemMessage;

import lombok.Builder;
import lombok.Value;

@Builder
@Value
public class SystemMessageEvent implements SystemMessage {
    String messageCode;
    String messageText;
}
