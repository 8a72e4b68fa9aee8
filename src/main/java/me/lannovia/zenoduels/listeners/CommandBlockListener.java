package me.lannovia.zenoduels.listeners;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandBlockListener implements Listener {

    private final ZenoDuels plugin;

    public CommandBlockListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        
        // If the player is not in a duel at all, let everything pass
        if (!plugin.getDuelManager().isInDuel(player)) {
            return;
        }
        
        // Get the command they tried to run
        String cmd = event.getMessage().toLowerCase().trim();
        
        // --- ALLOWED COMMANDS ---
        
        // Allow accepting or denying duels
        if (cmd.startsWith("/duel accept") || cmd.startsWith("/duel deny")) {
            return; // Allow
        }
        
        // --- DENIED COMMANDS ---
        
        // If the player is in an ACTIVE duel, block ALL other commands.
        if (plugin.getDuelManager().isInActiveDuel(player)) {
            event.setCancelled(true); // Cancel the command
            player.sendMessage("§8▎ §c✖ §7Commands are §cdisabled §7during duels!");
            return;
        }
        
        // Otherwise (in a duel but not an active one), let other commands pass.
    }
}
