package app.stream.event;

import java.util.LinkedHashMap;
import java.util.Map;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One message of the trade protocol: a message group and a message type (for example (7, 1), a contract list)
 * and its body, a map of string keys to string values kept in insertion order.
 */
@EqualsAndHashCode
@ToString
public final class MarketEvent {
    private final int messageGroup;
    private final int messageType;
    private final Map<String, String> body = new LinkedHashMap<>();

    public MarketEvent() {
        this(0, 0);
    }

    public MarketEvent(int messageGroup, int messageType) {
        this.messageGroup = messageGroup;
        this.messageType = messageType;
    }

    public int getMessageGroup() {
        return messageGroup;
    }

    public int getMessageType() {
        return messageType;
    }

    public String get(String key) {
        return body.get(key);
    }

    public void put(String key, String value) {
        body.put(key, value);
    }

    public Map<String, String> getBody() {
        return body;
    }
}
