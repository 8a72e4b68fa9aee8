package me.lannovia.zenoduels.gui;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item and layout helpers shared by the chest views. Filler panes are named " ", which the click
 * handlers skip.
 */
public final class GUIUtils {

    private GUIUtils() {
    }

    public static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Fills the first and last rows and the first and last columns.
     */
    public static void fillBorder(Inventory inv, Material material) {
        int rows = inv.getSize() / 9;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == rows - 1 || column == 0 || column == 8) {
                inv.setItem(slot, createItem(material, " "));
            }
        }
    }

    /**
     * Fills every slot that is still empty.
     */
    public static void fillEmpty(Inventory inv, Material material) {
        for (int slot = 0; slot < inv.getSize(); slot++) {
            if (inv.getItem(slot) == null) {
                inv.setItem(slot, createItem(material, " "));
            }
        }
    }

    public static ItemStack createBackButton() {
        return createItem(Material.ARROW, "§c§l← Back", "§7Return to the previous menu");
    }

    public static ItemStack createCloseButton() {
        return createItem(Material.BARRIER, "§c§l✖ Close", "§7Close this menu");
    }
}
