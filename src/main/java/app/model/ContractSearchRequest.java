package app.model;

/**
 * Request to search contracts.
 */
public interface ContractSearchRequest {
}
