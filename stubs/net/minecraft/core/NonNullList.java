// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.core;

public class NonNullList<E> extends java.util.ArrayList<E> {
}
