/*
 * Jackson type token for a List of String, used by MarketInfoClient to read recommended markets as
 * strings.
 */
package app.trade;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class WatchListTypeRef extends TypeReference<List<String>> {
  final MarketInfoClient owner;

  WatchListTypeRef(MarketInfoClient owner) {
    this.owner = owner;
  }
}
