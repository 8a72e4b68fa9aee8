// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(String name);
    Collection<? extends Player> getOnlinePlayers();
    World getWorld(String name);
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    Inventory createInventory(InventoryHolder owner, int size, String title);
}
