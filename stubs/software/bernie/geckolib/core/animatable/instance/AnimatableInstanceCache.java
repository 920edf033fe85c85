// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Animation state per animatable; no animation runs here. */
public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }
}
