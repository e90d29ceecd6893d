// Stand-in for Forge's LazyOptional (not Forge's code): a value made on first use.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<? extends T> supplier;
    private T resolved;

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    private T resolve() {
        // A null result counts as empty here; Forge throws.
        if (resolved == null && supplier != null) resolved = supplier.get();
        return resolved;
    }

    /**
     * Runs the supplier, whereas Forge's isPresent only checks for a valid supplier.
     */
    public boolean isPresent() { return resolve() != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        T value = resolve();
        if (value != null) consumer.accept(value);
    }

    public T orElse(T other) {
        T value = resolve();
        return value != null ? value : other;
    }
}
