/*
 * Immutable request holding the watch list to store, built through a builder whose methods carry a
 * set prefix.
 */
package app.trade;

import app.model.NameListHolder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "UpdateWatchListRequestImplBuilder", setterPrefix = "set")
public final class UpdateWatchListRequestImpl implements NameListHolder {
  List<String> watchList;
}
