/*
 * Builds actions of one fixed type string and recognises actions of that type. The static
 * factories pick how an argument becomes an action: wrapped as is, mapped once, or built by a
 * caller-supplied function. `matches` and `cast` compare only the type string, so any action
 * carrying that string counts as this creator's.
 */
package app.stream.update;

import java.util.Objects;
import java.util.function.Function;

public class ActionCreator<Argument,Act extends Action<?>> implements Function<Argument,Act> {
    private final String type;
    private final Function<Argument, Act> creator;

    private ActionCreator(String type, Function<Argument, Act> creator) {
        this.type = type;
        this.creator = creator;
    }

    /**
     * Wraps the raw argument in an ArgumentSupplier inside a SimpleAction tagged with the given
     * type.
     */
    public static <A> ActionCreator<A, Action<A>> ofType(String type) {
        return new ActionCreator<>(type, (a) -> new SimpleAction<>(type, new ArgumentSupplier(a)));
    }

    public static <A,R extends Action<?>> ActionCreator<A,R> create(String type, Function<A,R> creator) {
        return new ActionCreator<>(type, creator);
    }

    @Override
    public Act apply(Argument a) {
        return creator.apply(a);
    }

    /**
     * Equality is by string value through Objects.equals, so a null type on either side matches
     * only another null.
     */
    public boolean matches(Action<?> action) {
        return Objects.equals(action.getType(), this.type);
    }

    /**
     * The mapper runs once, when the action is created, not each time the payload is read; its
     * result is stored in a ValueSupplier.
     */
    public static <A,R> ActionCreator<A,Action<R>> withMapper(String type, Function<A,R> function) {

        return new ActionCreator<>(type, (a) -> {
            R value = function.apply(a);
            return new SimpleAction<>(type, new ValueSupplier<>(value));
        });
    }

    /**
     * Returns null for any other type; no runtime class check is made, so the returned object is
     * whatever action carried the matching type string.
     */
    public Act cast(Action<?> action) {
        if (matches(action)) {
            return (Act) action;
        }
        return null;
    }
}
