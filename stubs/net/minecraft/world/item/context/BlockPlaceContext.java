// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final Direction facing;
    public BlockPlaceContext(Level level, Player player, BlockPos pos, Direction facing) { this.level = level; this.player = player; this.pos = pos; this.facing = facing; }
    /** getHorizontalDirection: the way the placing player looks */
    public Direction m_8125_() { return facing; }
}
