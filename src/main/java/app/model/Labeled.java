package app.model;

/**
 * Error that accompanies a failed result in every two-argument callback: the status code and its message.
 */
public interface Labeled {
    String getStatusCode();
    String getErrorMessage();
}
