package app.model;

public interface RequestHeader {
    /**
     * Route is optional. The default returns null, so callers must handle null.
     */
    default String getRoute() { return null; }
    int getVersion();
    String getSessionId();
    String getClientName();
}
