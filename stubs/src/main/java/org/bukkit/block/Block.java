// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.block;

import org.bukkit.*;

public interface Block {
    Material getType();
    void setType(Material type);
    Location getLocation();
    BlockState getState();
}
