// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.core;

/** Forge lets a holder act as a supplier of its value. */
public interface Holder<T> extends java.util.function.Supplier<T> {
    static <T> Holder<T> direct(T value) { return () -> value; }
}
