/*
 * Holds one game's rules: an enabled flag, a bet range and a house-edge percentage. Each value is
 * clamped on every write, and applyHouseEdge turns a gross payout into a net one. save writes all
 * four values. load rebuilds them through the clamping constructor and uses the field defaults for
 * any missing key.
 */
package com.daldenex.tragamonedas.config;

import net.minecraft.nbt.CompoundTag;

public class GameRuleConfig {
    private boolean enabled = true;
    private double minBet = 1.0;
    private double maxBet = 1000.0;
    private double houseEdgePercent = 4.0;

    /**
     * Keeps the field defaults: enabled, bets from 1 to 1000, and a 4 percent edge.
     */
    public GameRuleConfig() {
    }

    public GameRuleConfig(boolean enabled, double minBet, double maxBet, double houseEdgePercent) {
        this.enabled = enabled;
        // minBet is floored at 0.1 and maxBet at the clamped minBet, so this constructor never
        // yields an inverted range; minBet 0 with maxBet 0.05 becomes 0.1 and 0.1.
        this.minBet = Math.max(0.1, minBet);
        this.maxBet = Math.max(this.minBet, maxBet);
        this.houseEdgePercent = Math.max(0.0, Math.min(100.0, houseEdgePercent));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getMinBet() {
        return minBet;
    }

    public void setMinBet(double minBet) {
        this.minBet = Math.max(0.1, minBet);
    }

    public double getMaxBet() {
        return maxBet;
    }

    /**
     * Clamps only against the current minBet, and setMinBet does not revisit maxBet, so set minBet
     * first when changing both.
     */
    public void setMaxBet(double maxBet) {
        this.maxBet = Math.max(minBet, maxBet);
    }

    public double getHouseEdgePercent() {
        return houseEdgePercent;
    }

    public void setHouseEdgePercent(double houseEdgePercent) {
        this.houseEdgePercent = Math.max(0.0, Math.min(100.0, houseEdgePercent));
    }

    public double applyHouseEdge(double grossAmount) {
        if (grossAmount <= 0) {
            return 0.0;
        }
        // Example: a gross 200 at a 4 percent edge gives a factor of 0.96 and returns 192; at 100
        // percent the factor is 0 and the result is 0.
        double factor = (100.0 - houseEdgePercent) / 100.0;
        return Math.max(0.0, grossAmount * factor);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Enabled", enabled);
        tag.m_128347_("MinBet", minBet);
        tag.m_128347_("MaxBet", maxBet);
        tag.m_128347_("HouseEdge", houseEdgePercent);
        return tag;
    }

    public static GameRuleConfig load(CompoundTag tag) {
        // A missing Enabled key counts as enabled; a present key is read as stored.
        boolean enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        double min = tag.m_128441_("MinBet") ? tag.m_128459_("MinBet") : 1.0;
        double max = tag.m_128441_("MaxBet") ? tag.m_128459_("MaxBet") : 1000.0;
        double edge = tag.m_128441_("HouseEdge") ? tag.m_128459_("HouseEdge") : 4.0;
        return new GameRuleConfig(enabled, min, max, edge);
    }
}
