/*
 * Extends the login reply with a count, notes, aliases and a capacity.
 */
package app.model;

import java.util.List;

public interface AccountStateExtended extends AccountState {
    int getCount();
    List<String> getNotes();
    List<String> getAliases();
    int getCapacity();
}
