package app.model;

import java.time.LocalDateTime;

/**
 * Start and end carry no zone of their own. The zone is a separate string, and duration is stored
 * apart from them.
 */
public interface ScheduledEvent {
    String getName();
    double getDuration();
    LocalDateTime getStart();
    boolean isRecurring();
    String getRule();
    String getZone();
    double getWeight();
    double getRate();
    String getKind();
    LocalDateTime getEnd();
    double getStep();
    double getMax();
    String getSource();
    double getMin();
}
