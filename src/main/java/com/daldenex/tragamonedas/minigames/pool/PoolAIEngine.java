/*
 * Chooses an automatic pool shot. It finds the unpotted cue ball, builds the list of balls the
 * given group may aim at and scores every target–pocket pair from PoolPhysicsEngine.POCKETS by cut
 * straightness, distances and blocking. The pair with the best score fixes the angle, power and
 * target. Difficulty then adds random angle and power error. isRayBlocked supplies the blocking
 * checks and reads the same ball list without changing any ball.
 */
package com.daldenex.tragamonedas.minigames.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PoolAIEngine {

    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_MEDIUM = 1;
    public static final int DIFFICULTY_HARD = 2;

    /**
     * Immutable result of calculateBestShot. angle is in radians from Math.atan2 and power is
     * clamped to 0.15–1.0. isLegalShot is false when no usable line was found.
     */
    public static class AIShotDecision {
        public final float angle;
        public final float power;
        public final PoolBallData targetBall;
        public final boolean isLegalShot;

        public AIShotDecision(float angle, float power, PoolBallData targetBall, boolean isLegalShot) {
            this.angle = angle;
            this.power = power;
            this.targetBall = targetBall;
            this.isLegalShot = isLegalShot;
        }
    }

    /**
     * aiGroup 0 means an open table. Otherwise it is compared with PoolBallData.getGroup, so 1 is
     * solids and 2 is stripes. The list is only read. Without an unpotted cue ball, or with no
     * target left, it returns angle 0, power 0.5, a null target and false.
     */
    public static AIShotDecision calculateBestShot(List<PoolBallData> balls, int aiGroup, int difficulty) {
        PoolBallData cue = null;
        for (PoolBallData b : balls) {
            if (b.isCue()) {
                cue = b;
                break;
            }
        }
        if (cue == null || cue.potted) {
            return new AIShotDecision(0, 0.5f, null, false);
        }

        List<PoolBallData> targets = new ArrayList<>();
        // Stays true only if the group loop below finds no unpotted ball of aiGroup. The
        // open-table branch resets it to false.
        boolean onlyEightLeft = true;

        if (aiGroup != 0) {
            // Check if they still have stripes/solids
            for (PoolBallData b : balls) {
                if (b.getGroup() == aiGroup && !b.potted) {
                    onlyEightLeft = false;
                    targets.add(b);
                }
            }
        } else {
            // Open table: any non-cue, non-eight ball is a valid target
            for (PoolBallData b : balls) {
                if (!b.isCue() && !b.isEight() && !b.potted) {
                    targets.add(b);
                }
            }
            onlyEightLeft = false;
        }

        // If left to pot the Eight ball
        if (onlyEightLeft || targets.isEmpty()) {
            for (PoolBallData b : balls) {
                if (b.isEight() && !b.potted) {
                    targets.add(b);
                    break;
                }
            }
        }

        if (targets.isEmpty()) {
            return new AIShotDecision(0, 0.5f, null, false);
        }

        // Find the absolute best shot
        float bestScore = -999999f;
        float bestAngle = 0f;
        float bestPower = 0.5f;
        // Defaults to the first target. If every pair is skipped, the result keeps angle 0, power
        // 0.5 and this target, and bestScore stays far below the legality cut-off.
        PoolBallData bestTarget = targets.get(0);

        for (PoolBallData target : targets) {
            for (float[] pocket : PoolPhysicsEngine.POCKETS) {
                float pX = pocket[0];
                float pY = pocket[1];

                // Vector from target to pocket
                float tpX = pX - target.x;
                float tpY = pY - target.y;
                float distTargetToPocket = (float) Math.hypot(tpX, tpY);
                if (distTargetToPocket <= 0.001f) continue;
                float normTpX = tpX / distTargetToPocket;
                float normTpY = tpY / distTargetToPocket;

                // Ghost ball position (where cue should hit target ball center)
                float ghostX = target.x - normTpX * (PoolBallData.RADIUS * 2f);
                float ghostY = target.y - normTpY * (PoolBallData.RADIUS * 2f);

                // Vector from cue to ghost ball
                float cgX = ghostX - cue.x;
                float cgY = ghostY - cue.y;
                float distCueToGhost = (float) Math.hypot(cgX, cgY);
                if (distCueToGhost <= 0.001f) continue;
                float normCgX = cgX / distCueToGhost;
                float normCgY = cgY / distCueToGhost;

                // Cut angle: dot product of shot vectors. 1.0 is perfectly straight.
                float dot = normCgX * normTpX + normCgY * normTpY;
                if (dot < 0.15f) {
                    // Very bad cut angle (roughly greater than 80 degrees)
                    continue;
                }

                // Check if ray is blocked by other balls
                boolean isCueBlocked = isRayBlocked(cue.x, cue.y, ghostX, ghostY, cue, target, balls);
                boolean isTargetBlocked = isRayBlocked(target.x, target.y, pX, pY, target, null, balls);

                // Calculate combined preference score
                float score = (dot * 100f) - (distCueToGhost * 0.3f) - (distTargetToPocket * 0.4f);
                if (isCueBlocked) score -= 500f;
                if (isTargetBlocked) score -= 500f;

                if (score > bestScore) {
                    bestScore = score;
                    bestAngle = (float) Math.atan2(cgY, cgX);
                    // Power calculation based on distance
                    float neededPower = Math.min(1.0f, Math.max(0.25f, (distCueToGhost + distTargetToPocket) / 220f * 0.8f));
                    bestPower = neededPower;
                    bestTarget = target;
                }
            }
        }

        // Apply randomness based on difficulty level
        Random rand = new Random();
        float angleError = 0f;
        float powerError = 0f;

        if (difficulty == DIFFICULTY_EASY) {
            angleError = (rand.nextFloat() - 0.5f) * 0.12f; // +/- 3.4 degrees randomness
            powerError = (rand.nextFloat() - 0.5f) * 0.20f;
        } else if (difficulty == DIFFICULTY_MEDIUM) {
            angleError = (rand.nextFloat() - 0.5f) * 0.035f; // +/- 1 degree
            powerError = (rand.nextFloat() - 0.5f) * 0.08f;
        } else {
            // Hard - Barely any errors!
            angleError = (rand.nextFloat() - 0.5f) * 0.005f; // +/- 0.15 degree
            powerError = (rand.nextFloat() - 0.5f) * 0.02f;
        }

        float finalAngle = bestAngle + angleError;
        // The clamp is applied after the error is added, so the final power always stays between
        // 0.15 and 1.0.
        float finalPower = Math.max(0.15f, Math.min(1.0f, bestPower + powerError));

        return new AIShotDecision(finalAngle, finalPower, bestTarget, bestScore > -200f);
    }

    /**
     * Reports whether some other unpotted, non-cue ball lies along the segment from (x1,y1) to
     * (x2,y2). The two given balls are skipped, and a zero-length segment never counts as blocked.
     */
    private static boolean isRayBlocked(float x1, float y1, float x2, float y2, PoolBallData ignoreA, PoolBallData ignoreB, List<PoolBallData> balls) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.hypot(dx, dy);
        if (len <= 0.001f) return false;

        float dirX = dx / len;
        float dirY = dy / len;

        // Intersect with other balls
        float checkRadius = PoolBallData.RADIUS * 1.9f; // Slightly smaller than the diameter to prevent false positives
        for (PoolBallData b : balls) {
            if (b == ignoreA || b == ignoreB || b.potted || b.isCue()) continue;

            // Vector from start to ball center
            float toBx = b.x - x1;
            float toBy = b.y - y1;

            // Project onto direction
            float proj = toBx * dirX + toBy * dirY;
            // Only balls whose centre projects strictly between the two ends count. Balls behind
            // the start or past the end are ignored.
            if (proj > 0 && proj < len) {
                // Perpendicular distance squared
                float perpSq = (toBx * toBx + toBy * toBy) - (proj * proj);
                if (perpSq < checkRadius * checkRadius) {
                    return true;
                }
            }
        }
        return false;
    }
}
