/*
 * Bundles a named kit's storage contents, armour and off-hand item with an enabled flag that
 * starts true, and hands each part back as given. getIcon and hasItems both treat a null or air
 * stack as an empty slot through isItem.
 */
package me.lannovia.zenoduels.models;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A kit: the inventory contents, armour and off-hand item it hands out, kept in kits.yml.
 */
public class Kit {

    private final String name;
    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final ItemStack offhand;
    private boolean enabled = true;

    public Kit(String name, ItemStack[] contents, ItemStack[] armor, ItemStack offhand) {
        this.name = name;
        this.contents = contents;
        this.armor = armor;
        this.offhand = offhand;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // Prefixes the ampersand codes for aqua and bold, which are left untranslated here.
        return "&b&l" + name;
    }

    public ItemStack[] getContents() {
        return contents;
    }

    public ItemStack[] getArmor() {
        return armor;
    }

    public ItemStack getOffhand() {
        return offhand;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The first item of the kit, or a chest for an empty kit.
     */
    public Material getIcon() {
        // Only the storage contents are scanned, so a kit with just armour or an off-hand item
        // still shows a chest.
        for (ItemStack item : contents) {
            if (isItem(item)) return item.getType();
        }
        return Material.CHEST;
    }

    public boolean hasItems() {
        for (ItemStack item : contents) {
            if (isItem(item)) return true;
        }
        for (ItemStack item : armor) {
            if (isItem(item)) return true;
        }
        return isItem(offhand);
    }

    private static boolean isItem(ItemStack item) {
        // The null check comes first so getType is never called on an empty slot.
        return item != null && !item.getType().isAir();
    }
}
