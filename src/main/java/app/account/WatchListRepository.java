/*
 * Lombok value holding three string lists; toBuilder copies it with selected lists changed.
 */
package app.account;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true)
public class WatchListRepository {
    List<String> marketRecommendContracts;
    List<String> watchList;
    List<String> contractSubscription;
}
