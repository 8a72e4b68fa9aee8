/*
 * Builds the admin chest menus: a main hub, a gamemode list sized to its contents, per-gamemode
 * spawn setup, wand-based gamemode creation and a delete confirmation. Each method creates a fresh
 * inventory, lays a border, places buttons at fixed slots, fills the rest through GUIUtils and
 * opens it for the player. Every icon therefore shows the state read from the managers at that
 * moment and stays that way until the menu is reopened.
 */
package me.lannovia.zenoduels.gui;

import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AdminGUI {

    private final ZenoDuels plugin;

    public AdminGUI(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    // Main Admin Menu
    public void openMainMenu(Player player) {
        // 45 slots is five rows; the border takes the outer ring, and the buttons sit at columns
        // 2, 4 and 6 of rows 1 and 3.
        Inventory inv = Bukkit.createInventory(null, 45, "§6§l⚔ ZenoDuels Admin §e⚙");

        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Gamemodes button
        ItemStack gamemodes = GUIUtils.createItem(
            Material.DIAMOND_SWORD,
            "§e§l⚡ Manage Gamemodes",
            "§8§m                    ",
            "§7Click to view and manage",
            "§7all gamemodes",
            "",
            "§e▸ Create new gamemodes",
            "§e▸ Delete gamemodes",
            "§8§m                    "
        );

        // Arenas button
        ItemStack arenas = GUIUtils.createItem(
            Material.GOLDEN_AXE,
            "§6§l🏟 Arena Management",
            "§8§m                    ",
            "§7Manage your duel arenas",
            "§7independently from gamemodes",
            "",
            "§e▸ Create & configure arenas",
            "§e▸ Assign gamemodes to arenas",
            "§e▸ Set spawn points & regions",
            "§8§m                    "
        );

        // Kits button
        ItemStack kits = GUIUtils.createItem(
            Material.CHEST,
            "§b§l🎒 Kit Management",
            "§8§m                    ",
            "§7Create and manage duel kits",
            "",
            "§e▸ Create kits from inventory",
            "§e▸ Enable/disable kits",
            "§8§m                    ",
            plugin.getKitManager().isKitSystemEnabled() ? "§aKit System: §l✔ ON" : "§cKit System: §l✖ OFF"
        );

        // Rules button
        ItemStack rules = GUIUtils.createItem(
            Material.BOOK,
            "§e§l⚙ Rules Settings",
            "§8§m                    ",
            "§7Configure duel rules",
            "§7for each gamemode",
            "",
            "§e▸ Arena reset options",
            "§e▸ Block placement rules",
            "§e▸ Arena boundaries",
            "§e▸ Keep inventory",
            "§8§m                    "
        );

        // Reload button
        ItemStack reload = GUIUtils.createItem(
            Material.EMERALD,
            "§a§l⇳ Reload Plugin",
            "§8§m                    ",
            "§7Reload all configuration",
            "§7files and settings",
            "",
            "§a▸ Click to reload",
            "§8§m                    "
        );

        // Info button
        ItemStack info = GUIUtils.createItem(
            Material.PAPER,
            "§6§l⭐ Plugin Info",
            "§8§m                    ",
            "§7ZenoDuels §ev2.0.0",
            "§7by §eExampleDev",
            "",
            "§fAdvanced Duel System",
            "§fWith Arena Management",
            "§8§m                    "
        );

        inv.setItem(11, gamemodes);
        inv.setItem(13, arenas);
        // The kit button's last lore line is fixed from isKitSystemEnabled when the menu is built,
        // so toggling the kit system does not change a menu that is already open.
        inv.setItem(15, kits);
        inv.setItem(29, rules);
        inv.setItem(31, reload);
        inv.setItem(33, info);

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    // Gamemodes Management Menu
    public void openGamemodesMenu(Player player) {
        // The list is read once and used both to size the menu and to place one icon per gamemode.
        List<String> gamemodes = plugin.getGamemodeManager().getGamemodes();
        // Item rows of 7 plus the top border and the bottom row. With 10 gamemodes,
        // (10+6)/7+2 = 4 rows, which is raised to 45. With 22, (28/7)+2 = 6 rows, which gives 54.
        int size = Math.max(45, ((gamemodes.size() + 6) / 7 + 2) * 9);
        // Chest inventories top out at six rows; for example, 40 gamemodes give ((40+6)/7+2)*9 =
        // 72, which is clamped to 54.
        size = Math.min(54, size);

        Inventory inv = Bukkit.createInventory(null, size, "§6§l⚡ Gamemodes Manager");

        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Create button
        ItemStack create = GUIUtils.createItem(
            Material.LIME_DYE,
            "§a§l+ Create Gamemode",
            "§8§m                    ",
            "§7Create a new gamemode",
            "",
            "§e⚡ Step 1: §fGet wand",
            "§e⚡ Step 2: §fSelect arena area",
            "§e⚡ Step 3: §fType name in chat",
            "§8§m                    "
        );

        // Back button
        ItemStack back = GUIUtils.createBackButton();

        // size-5 is the centre of the bottom row and size-9 its left end, so both buttons stay in
        // the bottom row whether the menu has five or six rows (40 and 36 for 45 slots).
        inv.setItem(size - 5, create);
        inv.setItem(size - 9, back);

        // List gamemodes
        int slot = 10;
        for (String gamemode : gamemodes) {
            // Icons start at slot 10, just inside the border, and stop before the bottom row. A
            // 45-slot menu holds 21 icons and a 54-slot one 28, and gamemodes beyond that are not
            // placed.
            if (slot >= size - 9) break;

            // A gamemode counts as configured when the location manager reports locations for it;
            // this picks the diamond or iron sword and the status line.
            boolean hasLocations = plugin.getLocationManager().hasLocations(gamemode);
            ItemStack item = GUIUtils.createItem(
                hasLocations ? Material.DIAMOND_SWORD : Material.IRON_SWORD,
                "§e§l" + gamemode.toUpperCase(),
                "§8§m                    ",
                hasLocations ? "§a✓ Arena configured" : "§c✖ Arena not configured",
                "",
                "§e▸ Left Click: §fSet spawn locations",
                "§e▸ Right Click: §fConfigure rules",
                "§e▸ Shift+Right: §c§lDelete",
                "§8§m                    "
            );

            inv.setItem(slot, item);
            slot++;
            // Column 8 is the right border, so on reaching it the slot jumps two to column 1 of
            // the next row: after 16 comes 17, which becomes 19.
            if (slot % 9 == 8) slot += 2;
        }

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    // Location Setup Menu for a Gamemode
    public void openLocationSetup(Player player, String gamemode) {
        Inventory inv = Bukkit.createInventory(null, 45,
            "§6§l⚔ Setup: §e" + gamemode);

        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Check if locations are set
        boolean hasLoc1 = plugin.getLocationManager().getLocation(gamemode, 1) != null;
        // Each spawn counts as set when the location manager returns a non-null location for that
        // index, and the material, name and lore of its button follow that.
        boolean hasLoc2 = plugin.getLocationManager().getLocation(gamemode, 2) != null;

        // Location 1
        ItemStack loc1 = GUIUtils.createItem(
            hasLoc1 ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
            hasLoc1 ? "§a§l✓ Spawn Location 1" : "§c§l✖ Spawn Location 1",
            "§8§m                    ",
            hasLoc1 ? "§7Currently set" : "§7Not set",
            "",
            "§e▸ Click to set to your location",
            "§8§m                    "
        );

        // Location 2
        ItemStack loc2 = GUIUtils.createItem(
            hasLoc2 ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
            hasLoc2 ? "§a§l✓ Spawn Location 2" : "§c§l✖ Spawn Location 2",
            "§8§m                    ",
            hasLoc2 ? "§7Currently set" : "§7Not set",
            "",
            "§e▸ Click to set to your location",
            "§8§m                    "
        );

        // Slots 20 and 24 flank the centre of row 2, and 36 is the bottom-left corner that holds
        // the back button in these fixed-size menus.
        inv.setItem(20, loc1);
        inv.setItem(24, loc2);

        // Back button
        inv.setItem(36, GUIUtils.createBackButton());

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    // Create Gamemode Menu
    public void openCreateGamemodeMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 45, "§6§l+ Create Gamemode");

        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // The two corners come from the wand listener's per-player selection, so the create button
        // turns into an emerald only once this player has picked both corners.
        boolean hasPos1 = plugin.getWandListener().getPos1(player) != null;
        boolean hasPos2 = plugin.getWandListener().getPos2(player) != null;

        // Wand info
        ItemStack wand = GUIUtils.createItem(
            Material.STICK,
            "§e§l⚡ Get Arena Wand",
            "§8§m                    ",
            "§7Use the wand to select",
            "§7the arena boundaries",
            "",
            "§e▸ Left Click: §fPosition 1",
            "§e▸ Right Click: §fPosition 2",
            "§8§m                    "
        );

        ItemStack pos1Status = GUIUtils.createItem(
            hasPos1 ? Material.LIME_DYE : Material.GRAY_DYE,
            hasPos1 ? "§a§l✓ Position 1 Set" : "§7Position 1",
            hasPos1 ? "§7Selected" : "§7Not selected"
        );

        ItemStack pos2Status = GUIUtils.createItem(
            hasPos2 ? Material.LIME_DYE : Material.GRAY_DYE,
            hasPos2 ? "§a§l✓ Position 2 Set" : "§7Position 2",
            hasPos2 ? "§7Selected" : "§7Not selected"
        );

        // Create button
        ItemStack create = GUIUtils.createItem(
            (hasPos1 && hasPos2) ? Material.EMERALD : Material.BARRIER,
            (hasPos1 && hasPos2) ? "§a§l✓ Create Gamemode" : "§c§l✖ Cannot Create",
            (hasPos1 && hasPos2) ? "§7Click and type name in chat" : "§7Select both positions first"
        );

        inv.setItem(11, wand);
        inv.setItem(20, pos1Status);
        // The create button sits between the two position indicators in row 2, with the wand
        // button above them in row 1.
        inv.setItem(22, create);
        inv.setItem(24, pos2Status);

        inv.setItem(36, GUIUtils.createBackButton());

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }

    // Delete Confirmation Menu
    public void openDeleteConfirm(Player player, String gamemode) {
        // 27 slots is three rows, so the border leaves only columns 1 to 7 of row 1, where the
        // confirm and cancel buttons sit at 11 and 15.
        Inventory inv = Bukkit.createInventory(null, 27,
            "§c§l⚠ Delete: §e" + gamemode);

        // A red border sets this menu apart from the black borders of the other menus.
        GUIUtils.fillBorder(inv, Material.RED_STAINED_GLASS_PANE);

        // The gamemode name is repeated in the lore so the player sees exactly what the confirm
        // button removes.
        ItemStack confirm = GUIUtils.createItem(
            Material.RED_CONCRETE,
            "§c§l✖ CONFIRM DELETE",
            "§8§m                    ",
            "§7This will permanently delete:",
            "§e" + gamemode,
            "",
            "§c⚠ This cannot be undone!",
            "§8§m                    "
        );

        ItemStack cancel = GUIUtils.createItem(
            Material.LIME_CONCRETE,
            "§a§l✓ Cancel",
            "§7Keep the gamemode"
        );

        inv.setItem(11, confirm);
        inv.setItem(15, cancel);

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }
}
