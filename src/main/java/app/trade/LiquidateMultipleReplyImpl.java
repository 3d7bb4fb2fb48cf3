/*
 * Immutable Lombok value wrapping a list of line items, created through its builder.
 */
package app.trade;

import app.model.ItemListHolder;
import app.model.LineItem;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class LiquidateMultipleReplyImpl implements ItemListHolder {
    private final List<LineItem> entries;
}
