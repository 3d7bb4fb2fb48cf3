package app.model;

/**
 * Reply to a product info request.
 */
public interface ProductInfoResult {
}
