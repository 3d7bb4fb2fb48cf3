/*
 * Immutable Lombok value holding a list of price snapshot tag details. Other code builds it
 * through the builder, since the constructor is package-private.
 */
package app.trade;

import app.model.TagDetail;
import app.model.TagDetailListHolder;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PriceSnapshotRequestReplyImpl implements TagDetailListHolder {
  List<TagDetail> priceSnapshotInfos;
}
