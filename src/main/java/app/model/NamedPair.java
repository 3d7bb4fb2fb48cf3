package app.model;

/**
 * Request for requestPair, answered with a PairResult.
 */
public interface NamedPair {
    String getFirst();
    String getSecond();
}
