package app.model;

import java.util.List;

/**
 * Headers are plain strings. This interface is mixed into TradingSession.
 */
public interface HeaderSource {
    List<String> getHeaders();
}
