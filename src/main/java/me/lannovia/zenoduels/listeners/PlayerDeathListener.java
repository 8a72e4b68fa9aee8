package me.lannovia.zenoduels.listeners;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Duel;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * A player who dies in an active duel loses the duel, or the round.
 */
public class PlayerDeathListener implements Listener {

    private final ZenoDuels plugin;

    public PlayerDeathListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (!plugin.getDuelManager().isInActiveDuel(player)) return;

        Duel duel = plugin.getDuelManager().getDuel(player);
        // Between the rounds of a match the dead player keeps the inventory and drops nothing.
        if (!duel.isSingleRound() && plugin.getConfigManager().getConfig("config.yml")
                .getBoolean("keep-inventory.multi-round", true)) {
            event.setKeepInventory(true);
            event.getDrops().clear();
        }
        plugin.getDuelManager().endDuel(player);
    }
}
