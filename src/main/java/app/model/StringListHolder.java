package app.model;

import java.util.List;

/**
 * Input to ReportBinder.bindTags.
 */
public interface StringListHolder {
    List<String> getValues();
}
