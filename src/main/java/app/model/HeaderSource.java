package app.model;

import java.util.List;

/**
 * The contracts the session is subscribed to.
 */
public interface HeaderSource {
    List<String> getSecondaryList();
}
