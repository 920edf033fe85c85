// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T> {
    private final AnimationController<T> controller;
    public AnimationState(AnimationController<T> controller) { this.controller = controller; }
    public AnimationController<T> getController() { return controller; }
    public PlayState setAndContinue(RawAnimation animation) { controller.setAnimation(animation); return PlayState.CONTINUE; }
}
