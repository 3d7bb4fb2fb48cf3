/*
 * Read-only order counters by outcome, plus a completion flag and a note.
 */
package app.model;

public interface FillStats {
    int getFilled();
    String getNote();
    boolean isComplete();
    int getRejected();
    int getPartial();
    int getPending();
    int getClosed();
    int getCancelled();
    int getExpired();
}
