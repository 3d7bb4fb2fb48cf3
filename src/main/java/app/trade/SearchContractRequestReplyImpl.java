/*
 * Lombok value class carrying a list of keyed items, exposed through OrderListHolder and created
 * through its builder.
 */
package app.trade;

import app.model.KeyedItem;
import app.model.OrderListHolder;

import java.util.List;

@lombok.Value
@lombok.Builder
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
public class SearchContractRequestReplyImpl implements OrderListHolder {
    private final List<KeyedItem> searchContractInfos;

}
