/*
 * Loads the bytes stored under a path; callers depend on this single method.
 */
package app.trade;

public interface ResourceReader {
    byte[] loadBytes(String path);
}
