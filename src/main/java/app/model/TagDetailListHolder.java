package app.model;

import java.util.List;

/**
 * Reply to ReportBinder.bindTags.
 */
public interface TagDetailListHolder {
    List<TagDetail> getDetails();
}
