/*
 * Holds one ball's table state (position, velocity, potted flag and the scale and sinkProgress
 * values) and maps the ball id to its role and group. encode and decode must keep the same field
 * order. sinkProgress is not sent, so a decoded ball starts at 0.
 */
package com.daldenex.tragamonedas.minigames.pool;

import net.minecraft.network.FriendlyByteBuf;

public class PoolBallData {
    public final int id;
    public float x, y;
    public float vx, vy;
    public boolean potted;
    public float scale;
    public float sinkProgress;

    public static final float RADIUS = 6.0f;

    public PoolBallData(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.vx = 0;
        this.vy = 0;
        this.potted = false;
        this.scale = 1.0f;
        this.sinkProgress = 0.0f;
    }

    public boolean isCue() {
        return id == 0;
    }

    public boolean isEight() {
        return id == 8;
    }

    public boolean isSolid() {
        return id >= 1 && id <= 7;
    }

    public boolean isStripe() {
        return id >= 9 && id <= 15;
    }

    /**
     * Returns 1 for ids 1–7, 2 for ids 9–15 and 3 for id 8. Id 0 and any id outside 0–15 fall
     * through to 0.
     */
    public int getGroup() {
        if (isSolid()) return 1;
        if (isStripe()) return 2;
        if (isEight()) return 3; // 3 for eight ball
        return 0; // 0 for cue ball
    }

    public void encode(FriendlyByteBuf buf) {
        // The id is sent as a single byte and read back signed, so it round-trips only within −128
        // to 127. Ids 0–15 fit.
        buf.writeByte(id);
        buf.writeFloat(x);
        buf.writeFloat(y);
        buf.writeFloat(vx);
        buf.writeFloat(vy);
        buf.writeBoolean(potted);
        buf.writeFloat(scale);
    }

    public static PoolBallData decode(FriendlyByteBuf buf) {
        int id = buf.readByte();
        float x = buf.readFloat();
        float y = buf.readFloat();
        PoolBallData ball = new PoolBallData(id, x, y);
        ball.vx = buf.readFloat();
        ball.vy = buf.readFloat();
        ball.potted = buf.readBoolean();
        ball.scale = buf.readFloat();
        return ball;
    }
}
