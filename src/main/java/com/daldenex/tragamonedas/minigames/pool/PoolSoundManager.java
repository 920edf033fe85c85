/*
 * Plays pool sound effects: each method builds one or two SimpleSoundInstance values from fixed
 * SoundEvents with set pitch and volume and passes them to the client sound chain. Every call is
 * wrapped so any exception is swallowed and the game continues without sound. Ball-collision
 * sounds share a static timestamp that limits them to one per 45 ms.
 */
package com.daldenex.tragamonedas.minigames.pool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

public class PoolSoundManager {

    /**
     * Wall-clock time of the last accepted collision call; static, so it is shared by every table.
     */
    private static long lastHitTime = 0;

    public static void playCueHit(float power) {
        try {
            // Softer shots sound higher: power 0 gives pitch 1.4 and volume 0.4, power 1 gives
            // pitch 1.0 and volume 1.0, with volume capped at 1.
            float pitch = 1.0f + (1.0f - power) * 0.4f;
            float volume = Math.min(1.0f, 0.4f + power * 0.6f);
            Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12316_, pitch, volume));
        } catch (Exception ignored) {}
    }

    public static void playBallCollision(float relativeSpeed) {
        long now = System.currentTimeMillis();
        if (now - lastHitTime < 45) return;
        // The timestamp is taken before the speed check, so even a too-slow contact (0.3 or under)
        // that plays nothing still mutes the next 45 ms.
        lastHitTime = now;

        try {
            // Three tiers by closing speed: above 3, above 1.2, above 0.3, each with its own
            // event, higher pitch and lower volume for gentler hits.
            if (relativeSpeed > 3.0f) {
                Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12442_, 1.6f, 0.75f));
            } else if (relativeSpeed > 1.2f) {
                Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12447_, 1.4f, 0.55f));
            } else if (relativeSpeed > 0.3f) {
                Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12446_, 1.5f, 0.35f));
            }
        } catch (Exception ignored) {}
    }

    public static void playPocket() {
        try {
            // Two sounds are layered for a pocketed ball.
            Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12019_, 0.75f, 0.9f));
            Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12635_, 1.2f, 0.6f));
        } catch (Exception ignored) {}
    }

    public static void playReset() {
        try {
            Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_11675_, 1.1f, 0.8f));
        } catch (Exception ignored) {}
    }
}
