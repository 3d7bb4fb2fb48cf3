package app.account;

import java.util.Comparator;
import lombok.Builder;
import lombok.Value;

/**
 * Key of a closed-position history item: base number and sub number. Ordered by base number,
 * then sub number.
 */
@Value
@Builder(setterPrefix = "set")
public class ItemKey implements Comparable<ItemKey> {
    private static final Comparator<ItemKey> ORDER = Comparator
            .comparing(ItemKey::getBaseNo, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
            .thenComparing(ItemKey::getSubNo, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

    String baseNo;
    String subNo;

    @Override
    public int compareTo(ItemKey other) {
        return ORDER.compare(this, other);
    }
}
