package app.stream.update;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Runs a reducer of one part S of a root state P: reads the part, reduces it and writes it back.
 */
public class StateReducer<P, S> implements Reducer<P> {
    private final Reducer<S> reducer;
    private final Function<P, S> getter;
    private final BiFunction<P, S, P> setter;

    public StateReducer(Reducer<S> reducer, Function<P, S> getter, BiFunction<P, S, P> setter) {
        this.reducer = reducer;
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public P reduce(P state, Action<?> action) {
        return setter.apply(state, reducer.reduce(getter.apply(state), action));
    }
}
