/*
 * Stores, under an arena's name, the BlockState of every block in its box, and writes those states
 * back on reset. A capture replaces any earlier one of the same name and stays in memory, so
 * resetArena can run more than once from the same capture.
 */
package me.lannovia.zenoduels.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;

/**
 * Remembers the blocks of an arena's box before a duel and puts them back afterwards.
 */
public class ResetManager {

    private final ZenoDuels plugin;
    private final Map<String, List<BlockState>> captures = new HashMap<>();

    public ResetManager(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void captureArena(String name, Location pos1, Location pos2) {
        World world = pos1.getWorld();
        List<BlockState> blocks = new ArrayList<>();
        // Taking min and max per axis makes corner order irrelevant, and bounds are inclusive:
        // corners at x 0 and x 4 cover 5 columns. Only pos1's world is read.
        for (int x = Math.min(pos1.getBlockX(), pos2.getBlockX()); x <= Math.max(pos1.getBlockX(), pos2.getBlockX()); x++) {
            for (int y = Math.min(pos1.getBlockY(), pos2.getBlockY()); y <= Math.max(pos1.getBlockY(), pos2.getBlockY()); y++) {
                for (int z = Math.min(pos1.getBlockZ(), pos2.getBlockZ()); z <= Math.max(pos1.getBlockZ(), pos2.getBlockZ()); z++) {
                    // The state is a snapshot of the block at this moment, so later changes in the
                    // world don't alter it.
                    blocks.add(world.getBlockAt(x, y, z).getState());
                }
            }
        }
        captures.put(name, blocks);
    }

    /**
     * Puts back every block as captured; an arena never captured is left alone.
     */
    public void resetArena(String name) {
        List<BlockState> blocks = captures.get(name);
        if (blocks == null) return;
        for (BlockState state : blocks) {
            // Force puts the captured type back even if the block changed since. No physics runs,
            // so sand or water nearby doesn't react while the box is rebuilt.
            state.update(true, false);
        }
    }
}
