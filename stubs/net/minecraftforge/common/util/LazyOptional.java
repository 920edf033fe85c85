// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;
    private T value;
    private boolean valid = true;
    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }
    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }
    private T resolve() { if (value == null && supplier != null && valid) value = supplier.get(); return valid ? value : null; }
    /**
     * Here isPresent runs the supplier and treats a null result as absent; Forge's only checks
     * that a supplier is held and still valid, without running it.
     */
    public boolean isPresent() { return resolve() != null; }
    public void ifPresent(Consumer<? super T> action) { T v = resolve(); if (v != null) action.accept(v); }
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) { T v = resolve(); return v == null ? Optional.empty() : Optional.ofNullable(mapper.apply(v)); }
    public T orElse(T other) { T v = resolve(); return v != null ? v : other; }
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }
}
