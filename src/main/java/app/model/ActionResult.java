package app.model;

/**
 * Reply to an ActionRequest.
 */
public interface ActionResult {
}
