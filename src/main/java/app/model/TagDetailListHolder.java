package app.model;

import java.util.List;

/**
 * Reply of the price-snapshot request.
 */
public interface TagDetailListHolder {
    List<TagDetail> getPriceSnapshotInfos();
}
