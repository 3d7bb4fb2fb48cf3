package app.trade;

import app.model.CommentedItem;

import lombok.Builder;
import lombok.Value;

/**
 * Cancels the working order orderNo; the comment is empty unless set.
 */
@Value
@Builder
public class CancelOrderRequestImpl implements CommentedItem {
    String orderNo;
    @Builder.Default
    String comment = "";
}
