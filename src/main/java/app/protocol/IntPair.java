package app.protocol;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An immutable pair; as a key, (type, subtype) of a message.
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class IntPair<A, B> {
    public final A first;
    public final B second;

    public static <A, B> IntPair<A, B> of(A first, B second) {
        return new IntPair<>(first, second);
    }
}
