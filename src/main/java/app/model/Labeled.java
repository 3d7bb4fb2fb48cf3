package app.model;

/**
 * Accompanies the result in every two-argument callback in this package.
 */
public interface Labeled {
    String getLabel();
    String getDescription();
}
