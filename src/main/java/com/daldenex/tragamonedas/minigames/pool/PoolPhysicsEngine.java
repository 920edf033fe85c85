/*
 * Sets up and simulates a small pool table: createRack places the cue ball and a shuffled 15-ball
 * triangle, updatePhysics advances every ball once per frame, isPlacementValid checks a proposed
 * cue-ball spot, and calculateAim casts the aiming ray. The balls live in a caller-owned list of
 * PoolBallData that these static methods mutate in place. updatePhysics splits each call into
 * SUB_STEPS passes of movement, pocket capture, rail bounce and pair collisions, then applies
 * friction once. It reports cushion, collision and pocket events to an optional CollisionListener,
 * and returns whether anything still moves.
 */
package com.daldenex.tragamonedas.minigames.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PoolPhysicsEngine {

    /**
     * Playable area bounds for ball centres offset by BALL_RADIUS; the six pocket centres sit on
     * or just outside these corners and midpoints.
     */
    public static final float MIN_X = 24.0f;
    public static final float MAX_X = 232.0f;
    public static final float MIN_Y = 48.0f;
    public static final float MAX_Y = 156.0f;
    public static final float BALL_RADIUS = 6.0f;
    public static final float FRICTION = 0.968f;
    public static final float STOP_THRESHOLD = 0.08f;
    public static final float RAIL_RESTITUTION = 0.84f;
    public static final float BALL_RESTITUTION = 0.96f;
    public static final int SUB_STEPS = 6;

    public static final float[][] POCKETS = {
        {24.0f, 48.0f, 11.5f},
        {128.0f, 46.0f, 11.5f},
        {232.0f, 48.0f, 11.5f},
        {24.0f, 156.0f, 11.5f},
        {128.0f, 158.0f, 11.5f},
        {232.0f, 156.0f, 11.5f}
    };

    /**
     * Index 0 is always the cue ball (id 0), which the placement and aim code skip by id.
     */
    public static List<PoolBallData> createRack() {
        List<PoolBallData> balls = new ArrayList<>();
        balls.add(new PoolBallData(0, 68.0f, 102.0f));

        List<Integer> solids = new ArrayList<>();
        for (int i = 1; i <= 7; i++) solids.add(i);
        List<Integer> stripes = new ArrayList<>();
        for (int i = 9; i <= 15; i++) stripes.add(i);

        Collections.shuffle(solids, new Random());
        Collections.shuffle(stripes, new Random());

        // Solids and stripes fill fixed slots, seven each, and the 8 goes to slot 4, which the
        // loop below puts in the middle of the third column (the rack centre).
        int[] order = new int[15];

        order[0] = solids.remove(0);
        order[1] = stripes.remove(0);
        order[2] = solids.remove(0);
        order[3] = solids.remove(0);
        order[4] = 8;
        order[5] = stripes.remove(0);
        order[6] = stripes.remove(0);
        order[7] = solids.remove(0);
        order[8] = stripes.remove(0);
        order[9] = solids.remove(0);
        order[10] = solids.remove(0);
        order[11] = stripes.remove(0);
        order[12] = solids.remove(0);
        order[13] = stripes.remove(0);
        order[14] = stripes.remove(0);

        float startX = 170.0f;
        float startY = 102.0f;
        // Spacing of 6.15 is a bit over BALL_RADIUS, so neighbours start about 0.3 apart rather
        // than overlapping: columns are roughly 10.65 apart in x and rows 12.3 apart in y.
        float deltaX = (float) (Math.sqrt(3.0) * 6.15f);
        float deltaY = 6.15f;

        int orderIdx = 0;
        // Column c holds c+1 balls centred on y=102, so the five columns use exactly the 15 order
        // slots.
        for (int col = 0; col < 5; col++) {
            float posX = startX + col * deltaX;
            float startPosY = startY - col * deltaY;
            for (int row = 0; row <= col; row++) {
                float posY = startPosY + row * (deltaY * 2);
                balls.add(new PoolBallData(order[orderIdx++], posX, posY));
            }
        }
        return balls;
    }

    public interface CollisionListener {
        void onCushion(PoolBallData b);
        void onBallCollision(PoolBallData b1, PoolBallData b2, float relativeSpeed);
        void onPocket(PoolBallData b);
    }

    /**
     * Velocities are in units per call; each sub-step moves a ball by one sixth of them, so a ball
     * at vx=6 advances 1 unit per sub-step and 6 per call.
     */
    public static boolean updatePhysics(List<PoolBallData> balls, CollisionListener listener) {
        boolean anyMoving = false;

        for (int step = 0; step < SUB_STEPS; step++) {
            float stepDt = 1.0f / SUB_STEPS;

            for (PoolBallData b : balls) {
                if (b.potted) {
                    // Potted balls only shrink, by 0.12 per call in total, and are never moved or
                    // collided again here.
                    if (b.scale > 0) b.scale = Math.max(0, b.scale - 0.12f * stepDt);
                    continue;
                }
                b.x += b.vx * stepDt;
                b.y += b.vy * stepDt;

                for (float[] p : POCKETS) {
                    float px = p[0], py = p[1], pr = p[2];
                    float distSq = (b.x - px) * (b.x - px) + (b.y - py) * (b.y - py);
                    // A centre inside the pocket radius (11.5) captures the ball before any rail
                    // check, so corner and middle openings win over the rails.
                    if (distSq < pr * pr) {
                        b.potted = true;
                        b.vx = (px - b.x) * 0.4f;
                        b.vy = (py - b.y) * 0.4f;
                        if (listener != null) listener.onPocket(b);
                        break;
                    }
                }
                if (b.potted) continue;

                // Rails only bounce outside the pocket openings
                if (b.x - BALL_RADIUS < MIN_X) {
                    // Side rails bounce only for y in [56, 148]; outside that band the ball is
                    // allowed past MIN_X/MAX_X so it can reach a corner pocket.
                    if (b.y >= MIN_Y + 8 && b.y <= MAX_Y - 8) {
                        b.x = MIN_X + BALL_RADIUS;
                        b.vx = Math.abs(b.vx) * RAIL_RESTITUTION;
                        // The cushion event fires only when the rebound speed stays above 0.2, so
                        // soft touches are silent.
                        if (listener != null && Math.abs(b.vx) > 0.2f) listener.onCushion(b);
                    }
                } else if (b.x + BALL_RADIUS > MAX_X) {
                    if (b.y >= MIN_Y + 8 && b.y <= MAX_Y - 8) {
                        b.x = MAX_X - BALL_RADIUS;
                        b.vx = -Math.abs(b.vx) * RAIL_RESTITUTION;
                        if (listener != null && Math.abs(b.vx) > 0.2f) listener.onCushion(b);
                    }
                }

                if (b.y - BALL_RADIUS < MIN_Y) {
                    // Top and bottom rails leave gaps near the corners (x<34, x>222) and around
                    // the middle pocket at x=128 (118 to 138).
                    if ((b.x >= MIN_X + 10 && b.x <= 118) || (b.x >= 138 && b.x <= MAX_X - 10)) {
                        b.y = MIN_Y + BALL_RADIUS;
                        b.vy = Math.abs(b.vy) * RAIL_RESTITUTION;
                        if (listener != null && Math.abs(b.vy) > 0.2f) listener.onCushion(b);
                    }
                } else if (b.y + BALL_RADIUS > MAX_Y) {
                    if ((b.x >= MIN_X + 10 && b.x <= 118) || (b.x >= 138 && b.x <= MAX_X - 10)) {
                        b.y = MAX_Y - BALL_RADIUS;
                        b.vy = -Math.abs(b.vy) * RAIL_RESTITUTION;
                        if (listener != null && Math.abs(b.vy) > 0.2f) listener.onCushion(b);
                    }
                }
            }

            for (int i = 0; i < balls.size(); i++) {
                PoolBallData b1 = balls.get(i);
                if (b1.potted) continue;
                for (int j = i + 1; j < balls.size(); j++) {
                    PoolBallData b2 = balls.get(j);
                    if (b2.potted) continue;

                    float dx = b2.x - b1.x, dy = b2.y - b1.y;
                    float distSq = dx * dx + dy * dy;
                    float minDist = BALL_RADIUS * 2;
                    // The lower bound skips coincident centres, which would divide by zero when
                    // normalising.
                    if (distSq < minDist * minDist && distSq > 0.0001f) {
                        float dist = (float) Math.sqrt(distSq);
                        float nx = dx / dist, ny = dy / dist;
                        // Each ball is pushed back half the overlap along the line of centres, so
                        // the pair ends exactly touching.
                        float overlap = 0.5f * (minDist - dist);

                        b1.x -= nx * overlap;
                        b1.y -= ny * overlap;
                        b2.x += nx * overlap;
                        b2.y += ny * overlap;

                        float rvx = b2.vx - b1.vx, rvy = b2.vy - b1.vy;
                        float velAlongNormal = rvx * nx + rvy * ny;
                        // Impulse applies only when the balls approach; equal masses split it
                        // evenly. Head-on, b1 at vx=4 into a resting b2: velAlongNormal=-4,
                        // impulse=1.96*4/2=3.92, leaving b1 at 0.08 and b2 at 3.92.
                        if (velAlongNormal < 0) {
                            float impulse = -(1 + BALL_RESTITUTION) * velAlongNormal / 2.0f;
                            b1.vx -= nx * impulse; b1.vy -= ny * impulse;
                            b2.vx += nx * impulse; b2.vy += ny * impulse;
                            if (listener != null) listener.onBallCollision(b1, b2, Math.abs(velAlongNormal));
                        }
                    }
                }
            }
        }

        for (PoolBallData b : balls) {
            if (b.potted) continue;
            // Friction runs once per call, not per sub-step; at 0.968 a speed of 4 falls below
            // STOP_THRESHOLD (0.08) after about 120 calls.
            b.vx *= FRICTION;
            b.vy *= FRICTION;
            float speed = (float) Math.hypot(b.vx, b.vy);
            if (speed < STOP_THRESHOLD) {
                b.vx = 0;
                b.vy = 0;
            } else {
                anyMoving = true;
            }
        }
        return anyMoving;
    }

    public static boolean isPlacementValid(float x, float y, List<PoolBallData> balls) {
        // The cue ball must fit fully inside the bounds and not overlap any unpotted object ball;
        // the cue ball's own entry is ignored.
        if (x - BALL_RADIUS < MIN_X || x + BALL_RADIUS > MAX_X || y - BALL_RADIUS < MIN_Y || y + BALL_RADIUS > MAX_Y) return false;
        for (PoolBallData b : balls) {
            if (b.id != 0 && !b.potted) {
                float distSq = (b.x - x) * (b.x - x) + (b.y - y) * (b.y - y);
                if (distSq < (BALL_RADIUS * 2) * (BALL_RADIUS * 2)) return false;
            }
        }
        return true;
    }

    public static class AimResult {
        public final float ghostX, ghostY;
        public final PoolBallData targetBall;
        public final float targetDirX, targetDirY;
        public final float cueReflectX, cueReflectY;

        public AimResult(float ghostX, float ghostY, PoolBallData targetBall, float targetDirX, float targetDirY, float cueReflectX, float cueReflectY) {
            this.ghostX = ghostX; this.ghostY = ghostY;
            this.targetBall = targetBall;
            this.targetDirX = targetDirX; this.targetDirY = targetDirY;
            this.cueReflectX = cueReflectX; this.cueReflectY = cueReflectY;
        }
    }

    /**
     * Angle is in radians with y growing downward in table space as used by cos/sin here; the
     * result does not consider rails.
     */
    public static AimResult calculateAim(PoolBallData cue, float angleRad, List<PoolBallData> balls) {
        float dirX = (float) Math.cos(angleRad);
        float dirY = (float) Math.sin(angleRad);

        float closestDist = Float.MAX_VALUE;
        PoolBallData hitBall = null;

        for (PoolBallData b : balls) {
            if (b.id == 0 || b.potted) continue;
            float toBx = b.x - cue.x, toBy = b.y - cue.y;
            float proj = toBx * dirX + toBy * dirY;
            if (proj <= 0) continue;
            // Squared perpendicular distance from the ball centre to the aim line; a hit needs it
            // under 12 squared, the sum of both radii.
            float perpDistSq = (toBx * toBx + toBy * toBy) - (proj * proj);
            float rSum = BALL_RADIUS * 2;
            if (perpDistSq < rSum * rSum) {
                // Distance the cue centre travels before touching: a ball dead ahead 30 away gives
                // 30-12=18.
                float d = proj - (float) Math.sqrt(rSum * rSum - perpDistSq);
                if (d > 0 && d < closestDist) {
                    closestDist = d;
                    hitBall = b;
                }
            }
        }

        float ghostX, ghostY;
        float targetDirX = 0, targetDirY = 0, cueReflectX = 0, cueReflectY = 0;

        if (hitBall != null) {
            ghostX = cue.x + dirX * closestDist;
            ghostY = cue.y + dirY * closestDist;

            // The object ball leaves along the line from the contact-point cue centre (ghost) to
            // its own centre.
            float nx = hitBall.x - ghostX, ny = hitBall.y - ghostY;
            float dist = (float) Math.hypot(nx, ny);
            if (dist > 0.001f) {
                targetDirX = nx / dist;
                targetDirY = ny / dist;
                float dot = dirX * targetDirX + dirY * targetDirY;
                // The cue's path after contact is the aim direction minus its component along that
                // line; a full-on hit leaves it near zero, so it stays unnormalised.
                cueReflectX = dirX - targetDirX * dot;
                cueReflectY = dirY - targetDirY * dot;
                float cDist = (float) Math.hypot(cueReflectX, cueReflectY);
                if (cDist > 0.001f) {
                    cueReflectX /= cDist;
                    cueReflectY /= cDist;
                }
            }
        } else {
            // With no ball in line, the ghost is just drawn 160 units along the ray and targetBall
            // is null with zero directions.
            float maxRay = 160.0f;
            ghostX = cue.x + dirX * maxRay;
            ghostY = cue.y + dirY * maxRay;
        }
        return new AimResult(ghostX, ghostY, hitBall, targetDirX, targetDirY, cueReflectX, cueReflectY);
    }
}
