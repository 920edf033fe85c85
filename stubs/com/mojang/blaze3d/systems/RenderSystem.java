// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
}
