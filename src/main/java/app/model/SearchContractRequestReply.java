package app.model;

/**
 * Reply to a contract search.
 */
public interface SearchContractRequestReply {
}
