package app.model;

import java.util.List;

/**
 * Price update: the codes of the contracts whose prices changed.
 */
public interface TagListHolder {
    List<String> getContractCodes();
}
