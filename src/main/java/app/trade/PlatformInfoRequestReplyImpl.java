/*
 * Immutable value carrying two platform limits and a recommendation list, created through its
 * nested builder; Lombok generates equals, hashCode and toString over all three fields.
 */
package app.trade;

import app.fx.api.PlatformInfoRequestReply;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PlatformInfoRequestReplyImpl implements PlatformInfoRequestReply {
   /**
    * Stored as given, without copying, so later changes to the caller's list show through
    * getMarketRecommand.
    */
   private final List<String> marketRecommand;
   private final int maxWatchList;
   private final int marketSubscription;

   @Override
   public int getMarketSubscription() {
      return this.marketSubscription;
   }

   @Override
   public int getMaxWatchList() {
      return this.maxWatchList;
   }

   @Override
   public List<String> getMarketRecommand() {
      return this.marketRecommand;
   }

   /**
    * Package-private; outside app.trade instances come only from builder().
    */
   PlatformInfoRequestReplyImpl(List<String> marketRecommand, int maxWatchList, int marketSubscription) {
      this.marketRecommand = marketRecommand;
      this.maxWatchList = maxWatchList;
      this.marketSubscription = marketSubscription;
   }

   public static PlatformInfoRequestReplyImplBuilder builder() {
      return new PlatformInfoRequestReplyImplBuilder();
   }

   /**
    * Setters may be called in any order; ints never set stay 0 and the list stays null.
    */
   public static class PlatformInfoRequestReplyImplBuilder {
      private List<String> marketRecommand;
      private int maxWatchList;
      private int marketSubscription;

      PlatformInfoRequestReplyImplBuilder() {
      }

      public PlatformInfoRequestReplyImplBuilder marketRecommand(List<String> marketRecommand) {
         this.marketRecommand = marketRecommand;
         return this;
      }

      public PlatformInfoRequestReplyImplBuilder marketSubscription(int marketSubscription) {
         this.marketSubscription = marketSubscription;
         return this;
      }

      public PlatformInfoRequestReplyImplBuilder maxWatchList(int maxWatchList) {
         this.maxWatchList = maxWatchList;
         return this;
      }

      /**
       * Each call creates a new instance from the current values; the builder is not reset.
       */
      public PlatformInfoRequestReplyImpl build() {
         return new PlatformInfoRequestReplyImpl(this.marketRecommand, this.maxWatchList, this.marketSubscription);
      }

      @Override
      public String toString() {
         return "PlatformInfoRequestReplyImpl.PlatformInfoRequestReplyImplBuilder(marketRecommand=" + this.marketRecommand + ", maxWatchList=" + this.maxWatchList + ", marketSubscription=" + this.marketSubscription + ")";
      }
   }
}
