/*
 * Lombok value pairing a numeric message code with its text, created through a builder.
 */
package app.account;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SystemMessageEntry {
    int messageCode;
    String messageText;
}
