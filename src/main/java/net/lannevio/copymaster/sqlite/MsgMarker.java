/*
 * A serializable pair of a string id and a long time, with a no-argument constructor and setters
 * for filling it field by field.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

/**
 * Marks a message, by its id, as seen at time.
 */
public class MsgMarker implements Serializable {
    static final long serialVersionUID = 42L;

    private String id;
    /**
     * A primitive long, so an unset time reads as 0 rather than null.
     */
    private long time;

    public MsgMarker() {
    }

    public MsgMarker(String id, long time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
