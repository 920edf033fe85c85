// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** The vanilla sounds the mod plays; a few are holders, as in the game. */
public class SoundEvents {
    /**
     * Each constant here is a bare object with no sound location or range, so it stands only for
     * itself; the game's constants are registered sound events that carry a location.
     */
    public static final SoundEvent f_11669_ = new SoundEvent();
    public static final SoundEvent f_11675_ = new SoundEvent();
    public static final SoundEvent f_11713_ = new SoundEvent();
    public static final SoundEvent f_11751_ = new SoundEvent();
    public static final SoundEvent f_11752_ = new SoundEvent();
    public static final SoundEvent f_11754_ = new SoundEvent();
    public static final SoundEvent f_11871_ = new SoundEvent();
    public static final SoundEvent f_11887_ = new SoundEvent();
    public static final SoundEvent f_11913_ = new SoundEvent();
    public static final SoundEvent f_11928_ = new SoundEvent();
    public static final SoundEvent f_11932_ = new SoundEvent();
    public static final SoundEvent f_11967_ = new SoundEvent();
    public static final SoundEvent f_11972_ = new SoundEvent();
    public static final SoundEvent f_11975_ = new SoundEvent();
    public static final SoundEvent f_11977_ = new SoundEvent();
    public static final SoundEvent f_12018_ = new SoundEvent();
    public static final SoundEvent f_12019_ = new SoundEvent();
    public static final SoundEvent f_12088_ = new SoundEvent();
    /**
     * This is a direct holder, unlike the game, where these constants are registry references.
     */
    public static final Holder<SoundEvent> f_12170_ = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> f_12211_ = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> f_12215_ = Holder.direct(new SoundEvent());
    public static final Holder<SoundEvent> f_12216_ = Holder.direct(new SoundEvent());
    public static final SoundEvent f_12275_ = new SoundEvent();
    public static final SoundEvent f_12316_ = new SoundEvent();
    public static final SoundEvent f_12346_ = new SoundEvent();
    public static final SoundEvent f_12442_ = new SoundEvent();
    public static final SoundEvent f_12446_ = new SoundEvent();
    public static final SoundEvent f_12447_ = new SoundEvent();
    public static final Holder<SoundEvent> f_12490_ = Holder.direct(new SoundEvent());
    public static final SoundEvent f_12496_ = new SoundEvent();
    public static final SoundEvent f_12507_ = new SoundEvent();
    public static final SoundEvent f_12632_ = new SoundEvent();
    public static final SoundEvent f_12635_ = new SoundEvent();
    public static final SoundEvent f_12642_ = new SoundEvent();
    public static final SoundEvent f_256961_ = new SoundEvent();
}
