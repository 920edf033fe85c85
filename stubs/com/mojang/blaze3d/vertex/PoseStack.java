// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

/** Keeps translation and scale, so recorded text lands where it is drawn; rotation is ignored. */
public class PoseStack {
    private final java.util.ArrayDeque<double[]> stack = new java.util.ArrayDeque<>(java.util.List.of(new double[]{0, 0, 1, 1}));
    public void m_85836_() { stack.push(stack.peek().clone()); }
    public void m_85849_() { if (stack.size() > 1) stack.pop(); }
    public void m_85837_(double x, double y, double z) { double[] t = stack.peek(); t[0] += x * t[2]; t[1] += y * t[3]; }
    public void m_252880_(float x, float y, float z) { m_85837_(x, y, z); }
    public void m_85841_(float x, float y, float z) { double[] t = stack.peek(); t[2] *= x; t[3] *= y; }
    public void m_252781_(Quaternionf rotation) {}
    /** Where a point of the current pose lands on the screen. */
    public int screenX(double x) { return (int) Math.round(stack.peek()[0] + x * stack.peek()[2]); }
    public int screenY(double y) { return (int) Math.round(stack.peek()[1] + y * stack.peek()[3]); }
}
