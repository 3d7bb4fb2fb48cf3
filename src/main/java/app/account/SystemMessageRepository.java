/*
 * Lombok value holding system message entries; toBuilder copies it with selected fields changed.
 */
package app.account;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true)
public class SystemMessageRepository {
    List<SystemMessageEntry> messages;

}
