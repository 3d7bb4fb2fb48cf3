/*
 * Lombok value class carrying a list of name-value pairs, exposed through LegListHolder and
 * created through its builder.
 */
package app.trade;

import app.model.LegListHolder;
import app.model.NameValue;

import java.util.List;

@lombok.Value
@lombok.Builder
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
public class ChartInfoRequestReplyImpl implements LegListHolder {
    private final List<NameValue> mapping;

}
