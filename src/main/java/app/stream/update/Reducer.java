package app.stream.update;

/**
 * Computes the next state from the current one and an action. Actions it does not handle return
 * the state unchanged; a null state stands for the initial state.
 */
public interface Reducer<S> {
    S reduce(S state, Action<?> action);
}
