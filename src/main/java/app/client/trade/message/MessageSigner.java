package app.client.trade.message;

import app.stream.event.MarketEvent;

import java.util.Map;
import java.util.TreeMap;

/**
 * The canonical text of a message that a request signature is computed over: "group,type" followed by
 * "&key=value" for every field in key order. Null values and the signature field "sum" itself are left
 * out, so the receiver gets the same text from the signed message.
 */
public final class MessageSigner {
    private MessageSigner() {
    }

    public static String serialize(MarketEvent message) {
        StringBuilder text = new StringBuilder().append(message.getMessageGroup()).append(',').append(message.getMessageType());
        for (Map.Entry<String, String> field : new TreeMap<>(message.getBody()).entrySet()) {
            if (field.getValue() != null && !"sum".equals(field.getKey())) {
                text.append('&').append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return text.toString();
    }
}
