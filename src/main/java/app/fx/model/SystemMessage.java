package app.fx.model;

import app.model.ClientUpdate;

/**
 * A system message (6,1) pushed to the update listeners.
 */
public interface SystemMessage extends ClientUpdate {
    String getMessageCode();

    String getMessageText();
}
