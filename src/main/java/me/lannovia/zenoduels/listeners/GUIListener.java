/*
 * Handles clicks in any view whose title contains "Select a Kit". The click is cancelled, and an
 * item whose name contains "Close" shuts the view. An item named like an enabled kit stores that
 * kit as the player's pick in the kit manager.
 */
package me.lannovia.zenoduels.listeners;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Kit;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Handles the kit selection view: a click on a kit makes it the player's kit for their next duel.
 */
public class GUIListener implements Listener {

    private final ZenoDuels plugin;

    public GUIListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player) || !e.getView().getTitle().contains("Select a Kit")) return;
        // Cancelled before the item checks, so clicks on empty slots or filler panes move nothing
        // either.
        e.setCancelled(true);

        if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
        String itemName = e.getCurrentItem().getItemMeta().getDisplayName();

        // Tested before the kits, so a kit whose display name contains "Close" shuts the view
        // instead of being picked.
        if (itemName.contains("Close")) {
            player.closeInventory();
            return;
        }
        for (Kit kit : plugin.getKitManager().getEnabledKits()) {
            // Kit display names use '&' colour codes, so they are translated to the '§' form the
            // item carries, e.g. "&aTank" becomes "§aTank". The first matching kit wins.
            if (ChatColor.translateAlternateColorCodes('&', kit.getDisplayName()).equals(itemName)) {
                // The kit's own name is stored, not its display name.
                plugin.getKitManager().selectKit(player, kit.getName());
                player.sendMessage("§8▎ §a✦ §7Kit §e" + kit.getName() + " §7selected for your next duel!");
                player.closeInventory();
                return;
            }
        }
    }
}
