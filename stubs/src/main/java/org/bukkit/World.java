// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    Location getSpawnLocation();
}
