/*
 * Shows and edits duel rules in a 45-slot chest menu, either the global set or one gamemode's set.
 * openRulesGUI records which gamemode each player is viewing in playerGamemodes before drawing,
 * and toggleRule reads that record back to flip a rule and redraw the same view. The map is the
 * only state shared between calls; a null value and a missing entry both mean global rules. Rule
 * states, names and texts come from the plugin's rules manager, while the keep-inventory item
 * reads config.yml.
 */
package me.lannovia.zenoduels.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RulesGUI {

    private final ZenoDuels plugin;
    /**
     * Keyed by Player; opening the menu again overwrites the earlier value, and entries are
     * dropped only by removePlayer.
     */
    private final Map<Player, String> playerGamemodes = new HashMap<>();

    public RulesGUI(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void openRulesGUI(Player player) {
        // A null gamemode selects the global rule set.
        openRulesGUI(player, null);
    }

    public void openRulesGUI(Player player, String gamemode) {
        // Stored before the menu opens so that a later toggleRule call knows which rule set this
        // view belongs to.
        playerGamemodes.put(player, gamemode);

        String title = gamemode != null ? "§6§l⚙ Rules: §e" + gamemode : "§6§l⚙ Global Rules";
        // The rule items go to slots 11, 13 and 15, the same numbers toggleRule maps back to rule
        // keys, so moving an item means changing both places.
        Inventory gui = Bukkit.createInventory(null, 45, title);

        GUIUtils.fillBorder(gui, Material.BLACK_STAINED_GLASS_PANE);

        // Rule items in row
        gui.setItem(11, createRuleItem("reset-arena", gamemode));
        gui.setItem(13, createRuleItem("player-blocks", gamemode));
        gui.setItem(15, createRuleItem("out-of-arena", gamemode));

        // Keep Inventory status
        gui.setItem(30, createKeepInventoryItem(gamemode));

        // Back button
        gui.setItem(36, GUIUtils.createBackButton());

        GUIUtils.fillEmpty(gui, Material.GRAY_STAINED_GLASS_PANE);
        player.openInventory(gui);
    }

    private ItemStack createRuleItem(String ruleKey, String gamemode) {
        // With a gamemode the per-gamemode lookup is used, otherwise the global one.
        boolean enabled = gamemode != null
                ? plugin.getRulesManager().isRuleEnabled(gamemode, ruleKey)
                : plugin.getRulesManager().isRuleEnabled(ruleKey);

        // Enabled rules use an enchanted book plus a hidden Unbreaking enchant, so the item glows
        // without showing an enchant line.
        ItemStack item = new ItemStack(enabled ? Material.ENCHANTED_BOOK : Material.BOOK);
        ItemMeta meta = item.getItemMeta();

        String name = ChatColor.translateAlternateColorCodes('&',
                plugin.getRulesManager().getRuleName(ruleKey, enabled));
        meta.setDisplayName(name);

        ArrayList<String> lore = new ArrayList<>();
        String description = plugin.getRulesManager().getRuleDescription(ruleKey);
        // Skipping an empty description matters because splitting an empty string yields one empty
        // element, which would add a stray blank line. Each newline starts its own lore line, e.g.
        // "&7A\n&7B" gives two lines.
        if (!description.isEmpty()) {
            for (String line : description.split("\n")) {
                lore.add(ChatColor.translateAlternateColorCodes('&', line));
            }
        }
        lore.add("");
        lore.add(ChatColor.translateAlternateColorCodes('&', plugin.getRulesManager().getStatusText(enabled)));
        lore.add(ChatColor.translateAlternateColorCodes('&', plugin.getRulesManager().getClickToToggleText()));

        meta.setLore(lore);

        if (enabled) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createKeepInventoryItem(String gamemode) {
        // Read from the keep-inventory.multi-round key in config.yml, which counts as true when
        // the key is missing.
        boolean enabled = plugin.getConfigManager().getConfig("config.yml")
                .getBoolean("keep-inventory.multi-round", true);

        return GUIUtils.createItem(
                enabled ? Material.ENDER_CHEST : Material.CHEST,
                enabled ? "§a💀 Keep Inventory (Multi-Round)" : "§c💀 Keep Inventory (Multi-Round)",
                "§8§m                    ",
                "§7When enabled, players keep",
                "§7their inventory between rounds",
                "§7in multi-round duels.",
                "",
                enabled ? "§7Status: §a§l✔ ENABLED" : "§7Status: §c§l✖ DISABLED",
                "§7Configure in config.yml",
                "§8§m                    "
        );
    }

    public void toggleRule(Player player, int slot) {
        // A player with no stored entry gets null here and so edits the global rules.
        String gamemode = playerGamemodes.get(player);
        String ruleKey = null;

        // Only slots 11, 13 and 15 map to rules; any other slot, including the keep-inventory item
        // at 30, does nothing and the menu is not reopened.
        if (slot == 11) ruleKey = "reset-arena";
        else if (slot == 13) ruleKey = "player-blocks";
        else if (slot == 15) ruleKey = "out-of-arena";

        if (ruleKey != null) {
            if (gamemode != null) {
                // Reads the current value and writes its opposite, so two clicks restore the
                // original state.
                boolean currentState = plugin.getRulesManager().isRuleEnabled(gamemode, ruleKey);
                plugin.getRulesManager().setRuleEnabled(gamemode, ruleKey, !currentState);
            } else {
                boolean currentState = plugin.getRulesManager().isRuleEnabled(ruleKey);
                plugin.getRulesManager().setRuleEnabled(ruleKey, !currentState);
            }

            // Reopening redraws the items with the new state and stores the same gamemode in the
            // map again.
            openRulesGUI(player, gamemode);
        }
    }

    public String getGamemodeForPlayer(Player player) {
        return playerGamemodes.get(player);
    }

    /**
     * Drops the player's view record; afterwards toggleRule and getGamemodeForPlayer treat the
     * player as viewing the global rules.
     */
    public void removePlayer(Player player) {
        playerGamemodes.remove(player);
    }
}
