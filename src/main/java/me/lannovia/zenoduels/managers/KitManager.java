/*
 * Keeps the kits keyed by lowercased name, loaded from kits.yml and written back on every change.
 * The Kit type also holds a player's pre-duel inventory. savePlayerInventory stores one, and
 * restorePlayerInventory applies it and discards it. selectKit and takeSelectedKit carry a choice
 * from the selection view to the next duel. Every item passing between a player and a kit or
 * snapshot is cloned, so later changes to a live inventory leave stored copies alone. Snapshots
 * and choices live in memory and are carried over to a new manager on reload.
 */
package me.lannovia.zenoduels.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Kit;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The kits, kept in kits.yml with their items whole, and the inventories players had before a duel.
 * Kit names keep the case they were created with but match ignoring case.
 */
public class KitManager {

    private final ZenoDuels plugin;
    /**
     * The Kit keeps the name's original case, which is also its key in kits.yml.
     */
    private final Map<String, Kit> kits = new LinkedHashMap<>();
    /**
     * Snapshots are named after the player. They are never written to a file.
     */
    private final Map<UUID, Kit> savedInventories = new HashMap<>();
    /**
     * Holds the kit name as picked; getKit resolves it again when it is used.
     */
    private final Map<UUID, String> selectedKits = new HashMap<>();

    public KitManager(ZenoDuels plugin) {
        this.plugin = plugin;
        ConfigurationSection section = getConfig().getConfigurationSection("kits");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection data = section.getConfigurationSection(name);
                // The stored lists are turned back into arrays in saved order, so each item
                // returns to its slot.
                Kit kit = new Kit(name, data.getList("contents").toArray(new ItemStack[0]),
                        data.getList("armor").toArray(new ItemStack[0]), data.getItemStack("offhand"));
                kit.setEnabled(data.getBoolean("enabled", true));
                // Lowercased so "Tank" and "tank" find the same kit.
                kits.put(name.toLowerCase(), kit);
            }
        }
        // On a reload, players in a duel keep their saved inventories and challengers their choice.
        KitManager previous = plugin.getKitManager();
        if (previous != null) {
            // Only entries are copied, so the new manager owns its own maps.
            savedInventories.putAll(previous.savedInventories);
            selectedKits.putAll(previous.selectedKits);
        }
    }

    public boolean isKitSystemEnabled() {
        // Read on each call, so a config reload takes effect at once. The kit system is off when
        // the key is missing.
        return plugin.getConfigManager().getConfig("config.yml").getBoolean("kit-system.enabled", false);
    }

    public String getDefaultKitName() {
        // Falls back to "default" when the key is absent.
        return plugin.getConfigManager().getConfig("config.yml").getString("kit-system.default-kit", "default");
    }

    /**
     * Makes a kit of the player's inventory: contents, armour and off-hand.
     */
    public void createKit(String name, Player player) {
        Kit kit = snapshot(name, player);
        // A kit with the same name in any case is replaced in the map.
        kits.put(name.toLowerCase(), kit);
        save(kit);
    }

    public void deleteKit(String name) {
        Kit kit = kits.remove(name.toLowerCase());
        if (kit == null) return;
        // Uses the kit's stored name, since that is the file key, not the lowercased map key.
        getConfig().set("kits." + kit.getName(), null);
        plugin.getConfigManager().saveConfig("kits.yml");
    }

    public boolean kitExists(String name) {
        return kits.containsKey(name.toLowerCase());
    }

    public Kit getKit(String name) {
        return kits.get(name.toLowerCase());
    }

    public void setEnabled(String name, boolean enabled) {
        Kit kit = getKit(name);
        if (kit == null) return;
        kit.setEnabled(enabled);
        save(kit);
    }

    public Collection<Kit> getKits() {
        return kits.values();
    }

    public List<String> getKitNames() {
        List<String> names = new ArrayList<>();
        for (Kit kit : kits.values()) {
            // Names keep their original case, in map order.
            names.add(kit.getName());
        }
        return names;
    }

    /**
     * A fresh list each call, so callers may change it without touching the map.
     */
    public List<Kit> getEnabledKits() {
        List<Kit> enabled = new ArrayList<>();
        for (Kit kit : kits.values()) {
            if (kit.isEnabled()) enabled.add(kit);
        }
        return enabled;
    }

    /**
     * The kit replaces the player's inventory. An unknown kit changes nothing.
     */
    public void applyKit(Player player, String name) {
        Kit kit = getKit(name);
        if (kit != null) apply(player, kit);
    }

    public void savePlayerInventory(Player player) {
        // The player's name labels the snapshot only. A second save before a restore overwrites
        // the first.
        savedInventories.put(player.getUniqueId(), snapshot(player.getName(), player));
    }

    /**
     * Gives back the inventory saved for the duel, once.
     */
    public void restorePlayerInventory(Player player) {
        // Removed before applying, so a second call finds nothing and gives no items back twice.
        Kit saved = savedInventories.remove(player.getUniqueId());
        if (saved != null) apply(player, saved);
    }

    /**
     * The kit the player picked in the kit selection view for their next duel.
     */
    public void selectKit(Player player, String name) {
        selectedKits.put(player.getUniqueId(), name);
    }

    /**
     * The player's pick, or null when none; the pick is used up.
     */
    public String takeSelectedKit(Player player) {
        // Consumed on read: a second call returns null until the player picks again.
        return selectedKits.remove(player.getUniqueId());
    }

    private Kit snapshot(String name, Player player) {
        PlayerInventory inventory = player.getInventory();
        // Storage contents leave out armour and off-hand, which are copied separately, so no item
        // is captured twice.
        return new Kit(name, copy(inventory.getStorageContents()), copy(inventory.getArmorContents()),
                copy(inventory.getItemInOffHand()));
    }

    private void apply(Player player, Kit kit) {
        PlayerInventory inventory = player.getInventory();
        // Replaces rather than merges: an empty slot in the kit empties that slot on the player.
        inventory.setStorageContents(copy(kit.getContents()));
        inventory.setArmorContents(copy(kit.getArmor()));
        inventory.setItemInOffHand(copy(kit.getOffhand()));
    }

    private ItemStack[] copy(ItemStack[] items) {
        // Copies slot by slot, so null slots stay null in the same positions.
        return Arrays.stream(items).map(this::copy).toArray(ItemStack[]::new);
    }

    private ItemStack copy(ItemStack item) {
        return item == null ? null : item.clone();
    }

    private void save(Kit kit) {
        String path = "kits." + kit.getName() + ".";
        FileConfiguration config = getConfig();
        config.set(path + "enabled", kit.isEnabled());
        // Written as lists because the constructor reads them back with getList.
        config.set(path + "contents", Arrays.asList(kit.getContents()));
        config.set(path + "armor", Arrays.asList(kit.getArmor()));
        config.set(path + "offhand", kit.getOffhand());
        plugin.getConfigManager().saveConfig("kits.yml");
    }

    private FileConfiguration getConfig() {
        return plugin.getConfigManager().getConfig("kits.yml");
    }
}
