/*
 * Builds the admin menus for kits: a list of every kit, topped by an indicator of whether the kit
 * system is on, and a delete confirmation. Both read current state from the plugin's kit manager
 * each time they open, place items into fixed slots, pad the rest with glass panes and show the
 * inventory to the player. No state is kept between calls.
 */
package me.lannovia.zenoduels.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Kit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KitManagementGUI {

    private final ZenoDuels plugin;

    public KitManagementGUI(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void openKitList(Player player) {
        Collection<Kit> kits = plugin.getKitManager().getKits();
        // Same sizing as the arena list: 0 to 21 kits give 45 slots, 22 or more give 54.
        int size = Math.max(45, ((kits.size() + 6) / 7 + 2) * 9);
        size = Math.min(54, size);

        Inventory inv = Bukkit.createInventory(null, size, "§b§l🎒 Kit Management");
        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Kit system toggle status
        boolean kitSystemEnabled = plugin.getKitManager().isKitSystemEnabled();
        // The indicator only reports the current setting; its lore points to kit-system.enabled in
        // config.yml as the place to change it.
        ItemStack statusItem = GUIUtils.createItem(
                kitSystemEnabled ? Material.LIME_DYE : Material.RED_DYE,
                kitSystemEnabled ? "§a§l✓ Kit System: ON" : "§c§l✖ Kit System: OFF",
                "§8§m                    ",
                kitSystemEnabled ? "§7Players select kits before dueling" : "§7Players use own inventory (SMP mode)",
                "",
                "§7Toggle in config.yml:",
                "§7kit-system.enabled: " + (kitSystemEnabled ? "true" : "false"),
                "§8§m                    "
        );
        // Slot 4 is the centre of the top row.
        inv.setItem(4, statusItem);

        // Create Kit button
        ItemStack createBtn = GUIUtils.createItem(Material.LIME_DYE, "§a§l+ Create Kit",
                "§8§m                    ",
                "§7Create a kit from your",
                "§7current inventory",
                "",
                "§e▸ Click, then type name in chat",
                "§8§m                    ");
        // As in the arena list, create sits in the middle of the bottom row and back at its left
        // end: slots 40 and 36 at 45 slots, 49 and 45 at 54.
        inv.setItem(size - 5, createBtn);

        // Back button
        inv.setItem(size - 9, GUIUtils.createBackButton());

        // Kit list
        int slot = 10;
        // Kits fill columns 1 to 7 of each row from slot 10, jumping past the side borders, and
        // stop at the bottom row, so at most 21 kits show at 45 slots and 28 at 54.
        for (Kit kit : kits) {
            if (slot >= size - 9) break;

            List<String> lore = new ArrayList<>();
            lore.add("§8§m                    ");
            lore.add(kit.isEnabled() ? "§a✓ Enabled" : "§c✖ Disabled");
            lore.add("§7Has Items: " + (kit.hasItems() ? "§a✓ Yes" : "§c✖ Empty"));
            lore.add("");
            lore.add("§e▸ Left Click: §fView kit info");
            lore.add("§e▸ Right Click: §fToggle enable/disable");
            lore.add("§e▸ Shift+Right: §c§lDelete");
            lore.add("§8§m                    ");

            // Use kit display name (with color codes)
            String displayName = ChatColor.translateAlternateColorCodes('&', kit.getDisplayName());
            // The display name is stored with & colour codes, e.g. "&aWarrior", which are
            // converted to section-sign codes before the item is built.
            ItemStack item = GUIUtils.createItem(kit.getIcon(),
                    displayName,
                    lore.toArray(new String[0]));

            inv.setItem(slot, item);
            slot++;
            // Skip border pieces
            if (slot % 9 == 8) slot += 2;
        }

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    /**
     * Shows the given name as is, without checking that the kit exists; confirm goes to 11 and
     * cancel to 15 on the middle row.
     */
    public void openDeleteConfirm(Player player, String kitName) {
        Inventory inv = Bukkit.createInventory(null, 27, "§c§l⚠ Delete Kit: §e" + kitName);
        GUIUtils.fillBorder(inv, Material.RED_STAINED_GLASS_PANE);

        ItemStack confirm = GUIUtils.createItem(Material.RED_CONCRETE,
                "§c§l✖ CONFIRM DELETE",
                "§8§m                    ",
                "§7This will permanently delete kit:",
                "§e" + kitName,
                "",
                "§c⚠ This cannot be undone!",
                "§8§m                    ");

        ItemStack cancel = GUIUtils.createItem(Material.LIME_CONCRETE,
                "§a§l✓ Cancel",
                "§7Keep the kit");

        inv.setItem(11, confirm);
        inv.setItem(15, cancel);

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }
}
