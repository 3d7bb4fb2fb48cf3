package app.model;

import java.util.List;

/**
 * Price-snapshot request: the contract codes.
 */
public interface StringListHolder {
    List<String> getValues();
}
