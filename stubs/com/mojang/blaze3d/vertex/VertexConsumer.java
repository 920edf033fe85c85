// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
