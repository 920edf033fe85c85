// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

/** Transforms only matter for drawing, which is a no-op here. */
public class PoseStack {
    public void m_85836_() {}
    public void m_85849_() {}
    public void m_85837_(double x, double y, double z) {}
    public void m_252880_(float x, float y, float z) {}
    public void m_85841_(float x, float y, float z) {}
    public void m_252781_(Quaternionf rotation) {}
}
