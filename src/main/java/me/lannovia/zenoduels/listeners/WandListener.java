/*
 * Keeps two block corners per player UUID, set with a stick whose display name is exactly "§6⚔
 * Arena Wand". Each click replies with the block coordinates. Other code reads the corners through
 * getPos1 and getPos2 and drops them with clearSelections. The maps live only in this listener, so
 * corners last in memory until cleared.
 */
package me.lannovia.zenoduels.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps each player's two wand corners: a left click on a block with the arena wand sets position
 * 1, a right click position 2.
 */
public class WandListener implements Listener {

    private final ZenoDuels plugin;
    /**
     * A new click replaces the earlier corner of the same number for that player.
     */
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    public WandListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        // The name must match exactly, colour codes included, so a plain stick or one renamed
        // otherwise does nothing.
        if (item == null || item.getType() != Material.STICK || !item.hasItemMeta()
                || !item.getItemMeta().getDisplayName().equals("§6⚔ Arena Wand")) return;

        Map<UUID, Location> positions;
        String number;
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            positions = pos1;
            number = "1";
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            positions = pos2;
            number = "2";
        } else {
            // Clicks on air and physical actions such as treading on plates end here, uncancelled.
            return;
        }
        // The wand only selects: the block is neither broken nor used.
        event.setCancelled(true);

        Player player = event.getPlayer();
        // Only the two block actions reach this point, so a clicked block is present.
        Location location = event.getClickedBlock().getLocation();
        // The block's location is stored, so coordinates are whole numbers.
        positions.put(player.getUniqueId(), location);
        player.sendMessage("§8▎ §a✦ §7Position §e" + number + " §7set to §e" + location.getBlockX() + ", "
                + location.getBlockY() + ", " + location.getBlockZ() + "§7!");
    }

    /**
     * Null until the player left-clicks a block with the wand, and again after clearSelections.
     */
    public Location getPos1(Player player) {
        return pos1.get(player.getUniqueId());
    }

    public Location getPos2(Player player) {
        return pos2.get(player.getUniqueId());
    }

    public void clearSelections(Player player) {
        pos1.remove(player.getUniqueId());
        pos2.remove(player.getUniqueId());
    }
}
