/*
 * Immutable reply holding one success flag, read through isSuccess and built with a set-prefixed
 * builder.
 */
package app.trade;

import app.model.OperationResult;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "UpdateWatchListRequestReplyImplBuilder", setterPrefix = "set")
public final class UpdateWatchListRequestReplyImpl implements OperationResult {
  boolean success;
}
