package me.lannovia.zenoduels.gui;

import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Kit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KitSelectGUI {

    private final ZenoDuels plugin;

    public KitSelectGUI(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void openKitSelection(Player player) {
        List<Kit> enabledKits = plugin.getKitManager().getEnabledKits();
        // The floor is 27 here, not 45, since only the close button uses the bottom row. E.g. up
        // to 7 kits give 27 slots, 8 to 14 give 36, 15 to 21 give 45.
        int size = Math.max(27, ((enabledKits.size() + 6) / 7 + 2) * 9);
        size = Math.min(54, size);

        Inventory inv = Bukkit.createInventory(null, size, "§b§l🎒 Select a Kit");
        GUIUtils.fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Info item at top
        ItemStack info = GUIUtils.createItem(Material.PAPER,
                "§e§l⚡ Choose Your Kit",
                "§8§m                    ",
                "§7Select a kit to use",
                "§7in your next duel",
                "§8§m                    ");
        inv.setItem(4, info);

        // Kit list
        int slot = 10;
        for (Kit kit : enabledKits) {
            // Each middle row holds 7 kits: 7 in 27 slots, 14 in 36, 21 in 45, 28 in 54.
            if (slot >= size - 9) break;

            // Use kit display name (with color codes)
            String displayName = ChatColor.translateAlternateColorCodes('&', kit.getDisplayName());
            ItemStack item = GUIUtils.createItem(kit.getIcon(),
                    displayName,
                    "§8§m                    ",
                    "§7Click to select this kit",
                    "",
                    "§e▸ " + kit.getName(),
                    "§8§m                    ");

            inv.setItem(slot, item);
            // Column 8 is the right border, so e.g. slot 17 jumps to 19.
            slot++;
            // Skip border pieces
            if (slot % 9 == 8) slot += 2;
        }

        // Close button
        inv.setItem(size - 9, GUIUtils.createCloseButton());

        GUIUtils.fillEmpty(inv, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(inv);
    }
}
