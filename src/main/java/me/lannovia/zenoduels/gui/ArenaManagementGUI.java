/*
 * Builds the three chest menus for arena administration: a list of every arena with a status icon,
 * a settings screen for one arena and a delete confirmation. Each method reads current arena state
 * from the plugin's arena manager, puts items into fixed slots, pads the remaining slots with
 * glass panes and opens the inventory for the player. Nothing is kept between calls, so each open
 * rebuilds the menu from the arena state at that moment.
 */
package me.lannovia.zenoduels.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Arena;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ArenaManagementGUI {

    /**
     * Source of the arena manager that every menu reads from.
     */
    private final ZenoDuels plugin;

    public ArenaManagementGUI(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void openArenaList(Player player) {
        Collection<Arena> arenas = plugin.getArenaManager().getArenas();
        // Rows grow with the arena count, 7 to a row between the top border and the bottom row,
        // but stay between 45 and 54 slots, the largest chest. E.g. 0 to 21 arenas give 45 slots,
        // 22 or more give 54.
        int size = Math.max(45, ((arenas.size() + 6) / 7 + 2) * 9);
        size = Math.min(54, size);

        Inventory inv = Bukkit.createInventory(null, size, "§6§l🏟 Arena Management");
        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Create Arena button
        ItemStack createBtn = GUIUtils.createItem(Material.LIME_DYE, "§a§l+ Create Arena",
                "§8§m                    ",
                "§7Create a new duel arena",
                "",
                "§e⚡ Step 1: §fGet wand & select region",
                "§e⚡ Step 2: §fType arena name in chat",
                "§8§m                    ");
        // size - 5 is the middle of the bottom row: slot 40 in a 45-slot menu and 49 in a 54-slot
        // one, while size - 9 is that row's left end.
        inv.setItem(size - 5, createBtn);

        // Back button
        inv.setItem(size - 9, GUIUtils.createBackButton());

        // Arena list
        int slot = 10;
        // Arenas appear in the iteration order of the manager's collection, starting at slot 10,
        // the first inner slot of the second row.
        for (Arena arena : arenas) {
            // Stops at the bottom row, so a 45-slot menu shows at most 21 arenas and a 54-slot
            // menu at most 28; arenas after that in the collection are not placed.
            if (slot >= size - 9) break;

            // Status colors
            Material iconMat;
            String statusLine;
            // The checks run in this order, so a disabled arena reads Disabled even when it is
            // also in use, and the arena's own icon shows only when it is enabled, not in use and
            // available.
            if (!arena.isEnabled()) {
                iconMat = Material.GRAY_DYE;
                statusLine = "§c✖ Disabled";
            } else if (arena.isInUse()) {
                iconMat = Material.ORANGE_DYE;
                statusLine = "§6⚔ In Use";
            } else if (arena.isAvailable()) {
                iconMat = arena.getIcon();
                statusLine = "§a✓ Available";
            } else {
                iconMat = Material.RED_DYE;
                statusLine = "§c✖ Not Ready (missing spawns)";
            }

            List<String> lore = new ArrayList<>();
            lore.add("§8§m                    ");
            lore.add(statusLine);
            lore.add("");
            lore.add("§7Spawns: " + (arena.hasSpawns() ? "§a✓ Set" : "§c✖ Not set"));
            lore.add("§7Reset Region: " + (arena.hasResetRegion() ? "§a✓ Set" : "§c✖ Not set"));
            // Linked gamemodes are joined with commas, e.g. pvp and sumo become "pvp, sumo"; an
            // empty list prints None.
            lore.add("§7Gamemodes: §e" + (arena.getGamemodes().isEmpty() ? "None" : String.join(", ", arena.getGamemodes())));
            lore.add("");
            lore.add("§e▸ Left Click: §fConfigure arena");
            lore.add("§e▸ Right Click: §fToggle enable/disable");
            lore.add("§e▸ Shift+Right: §c§lDelete");
            lore.add("§8§m                    ");

            // The title is the arena name in upper case, e.g. desert shows as DESERT.
            ItemStack item = GUIUtils.createItem(iconMat,
                    "§e§l" + arena.getName().toUpperCase(),
                    lore.toArray(new String[0]));

            inv.setItem(slot, item);
            // Items fill columns 1 to 7 of each row: after slot 16 the counter reaches 17, which
            // is 8 mod 9, so the check below moves it to 19, the first inner slot of the next row.
            slot++;
            // Skip border pieces
            if (slot % 9 == 8) slot += 2;
        }

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    public void openArenaConfig(Player player, String arenaName) {
        Arena arena = plugin.getArenaManager().getArena(arenaName);
        // An unknown arena name opens nothing and sends the player no message.
        if (arena == null) return;

        Inventory inv = Bukkit.createInventory(null, 45, "§6§l⚙ Arena: §e" + arenaName);
        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Spawn 1
        boolean hasSpawn1 = arena.getSpawn1() != null;
        // Spawn state here comes from a null check on each spawn separately, while the list view
        // reports both spawns together through hasSpawns.
        ItemStack spawn1 = GUIUtils.createItem(hasSpawn1 ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                hasSpawn1 ? "§a§l✓ Spawn Point 1" : "§c§l✖ Spawn Point 1",
                "§8§m                    ",
                hasSpawn1 ? "§7Currently set" : "§7Not set",
                "",
                "§e▸ Click to set to your position",
                "§8§m                    ");

        // Spawn 2
        boolean hasSpawn2 = arena.getSpawn2() != null;
        ItemStack spawn2 = GUIUtils.createItem(hasSpawn2 ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                hasSpawn2 ? "§a§l✓ Spawn Point 2" : "§c§l✖ Spawn Point 2",
                "§8§m                    ",
                hasSpawn2 ? "§7Currently set" : "§7Not set",
                "",
                "§e▸ Click to set to your position",
                "§8§m                    ");

        // Reset Region
        boolean hasRegion = arena.hasResetRegion();
        ItemStack resetRegion = GUIUtils.createItem(hasRegion ? Material.LIME_DYE : Material.GRAY_DYE,
                hasRegion ? "§a§l✓ Reset Region" : "§7Reset Region",
                "§8§m                    ",
                hasRegion ? "§7Currently set" : "§7Not set",
                "",
                "§e▸ Click to set from wand selection",
                "§8§m                    ");

        // Gamemodes
        String gmList = arena.getGamemodes().isEmpty() ? "§7None" : "§e" + String.join(", ", arena.getGamemodes());
        ItemStack gamemodes = GUIUtils.createItem(Material.DIAMOND_SWORD,
                "§e§l⚔ Linked Gamemodes",
                "§8§m                    ",
                "§7Current: " + gmList,
                "",
                "§e▸ Left Click: §fAdd gamemode",
                "§e▸ Right Click: §fRemove gamemode",
                "§8§m                    ");

        // Toggle enable
        ItemStack toggle = GUIUtils.createItem(arena.isEnabled() ? Material.LIME_DYE : Material.RED_DYE,
                arena.isEnabled() ? "§a§l✓ Enabled" : "§c§l✖ Disabled",
                "§e▸ Click to toggle");

        // Spawn 1, reset region and spawn 2 sit on the second row in columns 2, 4 and 6; gamemodes
        // and the toggle go two rows lower at 29 and 31, and back is the bottom-left slot 36.
        inv.setItem(11, spawn1);
        inv.setItem(13, resetRegion);
        inv.setItem(15, spawn2);
        inv.setItem(29, gamemodes);
        inv.setItem(31, toggle);

        // Back button
        inv.setItem(36, GUIUtils.createBackButton());

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    /**
     * The arena is not looked up here, so the name is shown as given even if no arena has it.
     */
    public void openDeleteConfirm(Player player, String arenaName) {
        Inventory inv = Bukkit.createInventory(null, 27, "§c§l⚠ Delete Arena: §e" + arenaName);
        GUIUtils.fillBorder(inv, Material.RED_STAINED_GLASS_PANE);

        ItemStack confirm = GUIUtils.createItem(Material.RED_CONCRETE,
                "§c§l✖ CONFIRM DELETE",
                "§8§m                    ",
                "§7This will permanently delete:",
                "§e" + arenaName,
                "",
                "§c⚠ This cannot be undone!",
                "§8§m                    ");

        ItemStack cancel = GUIUtils.createItem(Material.LIME_CONCRETE,
                "§a§l✓ Cancel",
                "§7Keep the arena");

        // Confirm and cancel sit on the middle row of the 27-slot menu, two slots either side of
        // its centre at 13.
        inv.setItem(11, confirm);
        inv.setItem(15, cancel);

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }
}
