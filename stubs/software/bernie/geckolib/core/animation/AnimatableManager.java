// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimatableManager<T> {
    public static class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();
        public ControllerRegistrar add(AnimationController<?>... added) { controllers.addAll(List.of(added)); return this; }
    }
}
