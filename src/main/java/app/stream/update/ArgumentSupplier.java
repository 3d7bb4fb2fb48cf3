package app.stream.update;

import java.util.function.Supplier;

/**
 * Supplies the argument an action was created from, unchanged.
 */
class ArgumentSupplier<A> implements Supplier<A> {
    private final A argument;

    ArgumentSupplier(A argument) {
        this.argument = argument;
    }

    @Override
    public A get() {
        return argument;
    }
}
