// Stand-in server for ZenoDuels, not Paper.
package standin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.*;
import org.bukkit.block.*;

/** One world of blocks, air where none was set. */
public class StandInWorld implements World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, List.of(x, y, z)); }

    /**
     * A fixed point, unlike a Paper world's own spawn.
     */
    @Override
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

    public record StandInBlock(StandInWorld world, List<Integer> pos) implements Block {
        @Override
        public Material getType() { return world.blocks.getOrDefault(pos, Material.AIR); }

        @Override
        public void setType(Material type) {
            if (type.isAir()) world.blocks.remove(pos);
            else world.blocks.put(pos, type);
        }

        @Override
        public Location getLocation() { return new Location(world, pos.get(0), pos.get(1), pos.get(2)); }

        @Override
        public BlockState getState() { return new State(this, getType()); }
    }

    record State(Block block, Material type) implements BlockState {
        /**
         * Ignores both flags; Bukkit, unforced, returns false without writing if the block's type
         * changed.
         */
        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            block.setType(type);
            return true;
        }
    }
}
