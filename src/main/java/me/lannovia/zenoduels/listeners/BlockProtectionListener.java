package me.lannovia.zenoduels.listeners;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;

/**
 * Limits block and bucket actions for players in an active duel, based on the gamemode's
 * "player-blocks" rule. Admins and players outside an active duel are never affected.
 */
public class BlockProtectionListener implements Listener {

    private final ZenoDuels plugin;

    public BlockProtectionListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Location blockLoc = event.getBlock().getLocation();
        
        // Admin bypass
        if (player.hasPermission("zenoduels.admin")) {
            return; 
        }
        
        // getDuel is only reached after isInActiveDuel has confirmed a duel, so its result is used
        // directly.
        if (plugin.getDuelManager().isInActiveDuel(player)) {
            String gamemode = plugin.getDuelManager().getDuel(player).getGamemode();
            
            if (plugin.getRulesManager().isRuleEnabled(gamemode, "player-blocks")) {
                // Rule is ENABLED, apply protection logic
                
                // Is this block placed by THIS player? Permit breaking it (place and break)
                if (plugin.getDatabaseManager().isPlayerBlock(blockLoc, player.getUniqueId())) {
                    plugin.getDatabaseManager().removePlayerBlock(blockLoc); // Clean up the database
                    return; // Permit block break
                }
                
                // Is this the ARENA block? Cancel breaking
                if (plugin.getDatabaseManager().isArenaBlock(blockLoc)) {
                    event.setCancelled(true); // Cancel breaking arena blocks
                    player.sendMessage("§8▎ §c✖ §7You can't break §carena blocks§7!");
                    return; // Cancel breaking arena blocks
                }
                
                // Otherwise, deny breaking
                event.setCancelled(true);
                player.sendMessage("§8▎ §c✖ §7You can only break §eyour own §7blocks!");

            } else {
                // Rule is DISABLED. Cancel ALL block breaking
                event.setCancelled(true);
                player.sendMessage("§8▎ §c✖ §7Block breaking is §cdisabled §7during duels.");
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Location blockLoc = event.getBlock().getLocation();
        
        // Admin bypass
        if (player.hasPermission("zenoduels.admin")) {
            return; 
        }
        
        if (plugin.getDuelManager().isInActiveDuel(player)) {
            String gamemode = plugin.getDuelManager().getDuel(player).getGamemode();
            
            if (plugin.getRulesManager().isRuleEnabled(gamemode, "player-blocks")) {
                // Rule is ENABLED, add block
                plugin.getDatabaseManager().addPlayerBlock(blockLoc, player.getUniqueId());
            } else {
                // Rule is DISABLED. Cancel ALL block placing
                event.setCancelled(true);
                player.sendMessage("§8▎ §c✖ §7Block placing is §cdisabled §7during duels.");
            }
        }
    }

    // === BUCKET LISTENERS ===

    @EventHandler
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        
        // Admin bypass
        if (player.hasPermission("zenoduels.admin")) {
            return; // Allow all bucket placement
        }
        
        if (plugin.getDuelManager().isInActiveDuel(player)) {
            String gamemode = plugin.getDuelManager().getDuel(player).getGamemode();
            
            // Liquid placement follows the player-blocks rule
            if (!plugin.getRulesManager().isRuleEnabled(gamemode, "player-blocks")) {
                event.setCancelled(true); // Cancel liquid placement
                player.sendMessage("§8▎ §c✖ §7Liquids are §cdisabled §7during duels.");
            }
        }
    }

    @EventHandler
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player player = event.getPlayer();
        
        // Admin bypass
        if (player.hasPermission("zenoduels.admin")) {
            return; // Allow all bucket filling
        }
        
        if (plugin.getDuelManager().isInActiveDuel(player)) {
            String gamemode = plugin.getDuelManager().getDuel(player).getGamemode();
            
            // Liquid pickup follows the player-blocks rule
            if (!plugin.getRulesManager().isRuleEnabled(gamemode, "player-blocks")) {
                event.setCancelled(true); // Cancel liquid pickup
                player.sendMessage("§8▎ §c✖ §7Liquid collection is §cdisabled §7during duels.");
            }
        }
    }
}
