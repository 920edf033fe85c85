// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

/** Holds its state handler; no animation is played here. */
public class AnimationController<T> {
    private final AnimationStateHandler<T> handler;
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) { this.handler = handler; }
    public void forceAnimationReset() {}
    public void setAnimation(RawAnimation animation) {}

    @FunctionalInterface
    public interface AnimationStateHandler<A> { PlayState handle(AnimationState<A> state); }
}
