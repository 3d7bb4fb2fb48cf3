package app.model;

/**
 * Filled into the reference passed to resolveTag.
 */
public interface TagRecord {
    String getName();
    double getRate();
    double getScore();
    double getWeight();
    double getBias();
    double getOffset();
    double getScale();
    String getTag();
}
