// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoItem extends GeoAnimatable {
}
