// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis f_252403_ = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 0, 1));
    Axis f_252436_ = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 1, 0));
    /** rotation (radians) */
    Quaternionf m_252961_(float radians);
    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }
}
