/*
 * Handles the admin command. Each call first checks the zenoduels.admin permission, then
 * dispatches on the first argument to gamemode, arena, kit, spawn-location, rules, reload and info
 * actions, each handed to a manager or GUI fetched from the plugin instance. The arena and kit
 * branches pass control to their own sub-dispatchers, which read the second argument as the
 * action. Wand-picked corners are read from the wand listener and consumed by gamemode creation
 * and by arena reset-region setup, both of which clear the selection afterwards. Gamemode creation
 * snapshots the selected blocks on an asynchronous scheduler task and reports the result back on
 * the main thread.
 */
package me.lannovia.zenoduels.commands;

import java.util.Arrays;
import java.util.Map;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Arena;
import me.lannovia.zenoduels.models.Kit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no state beyond the plugin reference, so one instance can serve every sender; each
 * manager, listener and GUI is fetched from the plugin at the moment it is needed.
 */
public class ZDuelsCommand implements CommandExecutor {

    private final ZenoDuels plugin;

    public ZDuelsCommand(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true on every path, so Bukkit never falls back to printing the command's registered
     * usage string; all feedback, including usage errors, is sent as explicit messages.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders without permission get no reply, because the configured message
        // manager is only called with a Player.
        if (!sender.hasPermission("zenoduels.admin")) {
            if (sender instanceof Player player) {
                plugin.getMessageManager().sendMessage(player, "errors.no-permission");
            }
            return true;
        }
        // With no arguments a player gets the main admin GUI, while the console, which cannot open
        // inventories, falls back to the text help.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                plugin.getAdminGUI().openMainMenu(player);
            } else {
                sendHelp(sender);
            }
            return true;
        }
        // Subcommand names are matched case-insensitively, and any unrecognised name falls through
        // to the default branch and prints help.
        switch (args[0].toLowerCase()) {
            case "wand" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                // Builds a plain stick carrying the arena-wand display name and four lore lines,
                // the first and last being strikethrough spacer lines around the click
                // instructions.
                ItemStack wand = new ItemStack(Material.STICK);
                ItemMeta meta = wand.getItemMeta();
                meta.setDisplayName("§6⚔ Arena Wand");
                meta.setLore(Arrays.asList(
                    "§8§m              ",
                    "§7Left click §8» §ePosition 1",
                    "§7Right click §8» §ePosition 2",
                    "§8§m              "
                ));
                wand.setItemMeta(meta);
                player.getInventory().addItem(wand);
                player.sendMessage("§8▎ §a✦ §7Arena wand received! §eLeft/Right §7click blocks.");
            }
            case "create" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("§8▎ §c✖ §7Usage: §e/zduels create <gamemode>");
                    return true;
                }
                String gamemode = args[1];
                // Both corners must already be picked with the wand; if either is missing,
                // creation stops before the gamemode or reset area is written.
                Location pos1 = plugin.getWandListener().getPos1(player);
                Location pos2 = plugin.getWandListener().getPos2(player);
                if (pos1 == null || pos2 == null) {
                    player.sendMessage("§8▎ §c✖ §7Select both positions with the §ewand §7first!");
                    return true;
                }
                // The gamemode entry and reset area are written synchronously, then the block
                // snapshot is queued, and the selection is cleared last; the corners are already
                // held in local variables, which the queued task captures.
                plugin.getGamemodeManager().createGamemode(gamemode);
                plugin.getDatabaseManager().saveResetArea(pos1, pos2);
                // The gamemode's success message is not sent here; it comes from the asynchronous
                // task once the block batch has been saved.
                player.sendMessage("§8▎ §e⏳ §7Saving arena blocks...");
                saveArenaBlocksAsync(pos1, pos2, player, gamemode);
                plugin.getWandListener().clearSelections(player);
            }
            case "delete" -> {
                // Usage is checked before the player check, so the console sees the usage text for
                // a bare delete but 'Players only' once a name is supplied.
                if (args.length < 2) {
                    sender.sendMessage("§8▎ §c✖ §7Usage: §e/zduels delete <gamemode>");
                    return true;
                }
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                String gamemode = args[1];
                // Unknown gamemodes are rejected with the configured error, so deleteGamemode is
                // only called for names the manager reports as existing.
                if (!plugin.getGamemodeManager().gamemodeExists(gamemode)) {
                    plugin.getMessageManager().sendMessage(player, "errors.gamemode-not-found");
                    return true;
                }
                plugin.getGamemodeManager().deleteGamemode(gamemode);
                // The typed name is supplied as the gamemode placeholder value for the configured
                // confirmation message.
                plugin.getMessageManager().sendMessage(player, "admin.gamemode-deleted", Map.of("gamemode", gamemode));
            }
            case "list" -> {
                sender.sendMessage("§8▎ §6⚔ §eAvailable Gamemodes§8:");
                // Works for the console too; with no gamemodes only the header line is sent.
                for (String gamemode : plugin.getGamemodeManager().getGamemodes()) {
                    sender.sendMessage("  §8▪ §e" + gamemode);
                }
            }
            case "reload" -> {
                // Only the configuration files are reloaded, and the success text is sent
                // unconditionally after the call returns.
                plugin.getConfigManager().reloadConfigs();
                sender.sendMessage("§8▎ §a⇳ §7Plugin §areloaded §7successfully!");
            }
            case "about" -> {
                // Static information block, available to any permitted sender including the
                // console.
                sender.sendMessage("§8§m                              ");
                sender.sendMessage("§6§l  ⚔ ZenoDuels §8v§72.0.0");
                sender.sendMessage("§8  ▪ §7Author: §eExampleDev");
                sender.sendMessage("§8  ▪ §7Advanced Duel System");
                sender.sendMessage("§8  ▪ §7Arena Management & Kits");
                sender.sendMessage("§8§m                              ");
            }
            case "arena" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                // A bare arena subcommand opens the arena list GUI; with at least two arguments
                // the text sub-dispatcher runs, which relies on args[1] being present.
                if (args.length < 2) {
                    plugin.getArenaManagementGUI().openArenaList(player);
                    return true;
                }
                handleArenaSubcommand(player, args);
            }
            case "kit" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                // Same split as arena: no action opens the kit list GUI, otherwise
                // handleKitSubcommand reads args[1].
                if (args.length < 2) {
                    plugin.getKitManagementGUI().openKitList(player);
                    return true;
                }
                handleKitSubcommand(player, args);
            }
            case "locationset" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                // Needs three arguments: the subcommand itself, the gamemode name and the location
                // number.
                if (args.length < 3) {
                    sender.sendMessage("§8▎ §c✖ §7Usage: §e/zduels locationset <gamemode> <1|2>");
                    return true;
                }
                String gamemode = args[1];
                try {
                    // A non-numeric value such as 'a' throws and gets the same reply as an
                    // out-of-range value such as 3; only 1 and 2 reach setLocation.
                    int locationNumber = Integer.parseInt(args[2]);
                    if (locationNumber != 1 && locationNumber != 2) {
                        sender.sendMessage("§8▎ §c✖ §7Location must be §e1 §7or §e2§7!");
                        return true;
                    }
                    // Stores the sender's current position, which in Bukkit includes the world and
                    // facing direction as well as coordinates.
                    plugin.getLocationManager().setLocation(gamemode, locationNumber, player.getLocation());
                    player.sendMessage("§8▎ §a✦ §7Location §e" + locationNumber + " §7set for §e" + gamemode + "§7!");
                } catch (NumberFormatException e) {
                    sender.sendMessage("§8▎ §c✖ §7Location must be §e1 §7or §e2§7!");
                }
            }
            case "rules" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§8▎ §c✖ §7Players only!");
                    return true;
                }
                // With a gamemode argument the name is validated before opening the
                // gamemode-specific rules view; without one the general rules GUI opens.
                if (args.length >= 2) {
                    String gamemode = args[1];
                    if (!plugin.getGamemodeManager().gamemodeExists(gamemode)) {
                        plugin.getMessageManager().sendMessage(player, "errors.gamemode-not-found");
                        return true;
                    }
                    plugin.getRulesGUI().openRulesGUI(player, gamemode);
                } else {
                    plugin.getRulesGUI().openRulesGUI(player);
                }
            }
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Called only when args has at least two entries, so args[1] is always present. Arena names
     * are lowercased before every manager call, so 'Desert' and 'desert' address the same arena.
     */
    private void handleArenaSubcommand(Player player, String[] args) {
        String sub = args[1].toLowerCase();

        switch (sub) {
            case "create" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena create <name>");
                    return;
                }
                // The lowercased name is used both for the duplicate check and for creation, so a
                // differently cased duplicate is still caught.
                String name = args[2].toLowerCase();
                if (plugin.getArenaManager().arenaExists(name)) {
                    player.sendMessage("§8▎ §c✖ §7Arena §e" + name + " §7already exists!");
                    return;
                }
                plugin.getArenaManager().createArena(name);
                player.sendMessage("§8▎ §a⊕ §7Arena §e" + name + " §acreated §7successfully!");
            }
            case "delete" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena delete <name>");
                    return;
                }
                String name = args[2].toLowerCase();
                if (!plugin.getArenaManager().arenaExists(name)) {
                    player.sendMessage("§8▎ §c✖ §7Arena §e" + name + " §7doesn't exist!");
                    return;
                }
                plugin.getArenaManager().deleteArena(name);
                player.sendMessage("§8▎ §c⊖ §7Arena §e" + name + " §cdeleted§7.");
            }
            case "list" -> {
                player.sendMessage("§8▎ §6⚔ §eArenas§8:");
                for (Arena arena : plugin.getArenaManager().getArenas()) {
                    // Status precedence is available first, then in use, otherwise not ready; an
                    // arena reporting both available and in use would be shown as Available.
                    String status = arena.isAvailable() ? "§a● Available" : arena.isInUse() ? "§6● In Use" : "§c● Not Ready";
                    player.sendMessage("  §8▪ §e" + arena.getName() + " " + status);
                }
            }
            case "setspawn" -> {
                // Four arguments are required: arena, setspawn, the arena name and the spawn
                // number.
                if (args.length < 4) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena setspawn <arena> <1|2>");
                    return;
                }
                String name = args[2].toLowerCase();
                try {
                    // As with locationset, a non-number and an out-of-range number produce the
                    // same reply; only spawn 1 or 2 is stored.
                    int spawnNum = Integer.parseInt(args[3]);
                    if (spawnNum != 1 && spawnNum != 2) {
                        player.sendMessage("§8▎ §c✖ §7Spawn must be §e1 §7or §e2§7!");
                        return;
                    }
                    plugin.getArenaManager().setSpawn(name, spawnNum, player.getLocation());
                    player.sendMessage("§8▎ §a✦ §7Spawn §e" + spawnNum + " §7set for §e" + name + "§7!");
                } catch (NumberFormatException e) {
                    player.sendMessage("§8▎ §c✖ §7Spawn must be §e1 §7or §e2§7!");
                }
            }
            case "setregion" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena setregion <arena>");
                    return;
                }
                String name = args[2].toLowerCase();
                // Reuses the wand selection shared with gamemode creation, so corners picked for
                // one purpose are consumed by whichever command runs first.
                Location pos1 = plugin.getWandListener().getPos1(player);
                Location pos2 = plugin.getWandListener().getPos2(player);
                if (pos1 == null || pos2 == null) {
                    player.sendMessage("§8▎ §c✖ §7Select both positions with §e/zduels wand §7first!");
                    return;
                }
                // The region is stored from the corners read above before the selection is
                // cleared, so the next selection starts empty.
                plugin.getArenaManager().setResetRegion(name, pos1, pos2);
                plugin.getWandListener().clearSelections(player);
                player.sendMessage("§8▎ §a✦ §7Reset region set for §e" + name + "§7!");
            }
            case "enable" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena enable <arena>");
                    return;
                }
                // The lookup uses the lowercased name, while the reply echoes the name exactly as
                // typed.
                plugin.getArenaManager().setEnabled(args[2].toLowerCase(), true);
                player.sendMessage("§8▎ §a✦ §7Arena §e" + args[2] + " §aenabled§7!");
            }
            case "disable" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena disable <arena>");
                    return;
                }
                plugin.getArenaManager().setEnabled(args[2].toLowerCase(), false);
                player.sendMessage("§8▎ §c✦ §7Arena §e" + args[2] + " §cdisabled§7.");
            }
            case "addgamemode" -> {
                if (args.length < 4) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena addgamemode <arena> <gamemode>");
                    return;
                }
                // Both the arena and the gamemode name are lowercased before linking, so links
                // match regardless of the case used in the command.
                plugin.getArenaManager().addGamemode(args[2].toLowerCase(), args[3].toLowerCase());
                player.sendMessage("§8▎ §a✦ §7Gamemode §e" + args[3] + " §7added to §e" + args[2] + "§7!");
            }
            case "removegamemode" -> {
                if (args.length < 4) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels arena removegamemode <arena> <gamemode>");
                    return;
                }
                plugin.getArenaManager().removeGamemode(args[2].toLowerCase(), args[3].toLowerCase());
                player.sendMessage("§8▎ §c✦ §7Gamemode §e" + args[3] + " §7removed from §e" + args[2] + "§7.");
            }
            // Any unrecognised arena action, such as a typo, prints this arena-specific help
            // instead of the general help.
            default -> {
                player.sendMessage("§8§m                              ");
                player.sendMessage("§6§l  ⚔ Arena Commands");
                player.sendMessage("  §e/zduels arena create <name> §8» §7Create arena");
                player.sendMessage("  §e/zduels arena delete <name> §8» §7Delete arena");
                player.sendMessage("  §e/zduels arena list §8» §7List all arenas");
                player.sendMessage("  §e/zduels arena setspawn <arena> <1|2> §8» §7Set spawn");
                player.sendMessage("  §e/zduels arena setregion <arena> §8» §7Set reset region");
                player.sendMessage("  §e/zduels arena enable/disable <arena> §8» §7Toggle");
                player.sendMessage("  §e/zduels arena addgamemode <a> <gm> §8» §7Link");
                player.sendMessage("  §e/zduels arena removegamemode <a> <gm> §8» §7Unlink");
                player.sendMessage("§8§m                              ");
            }
        }
    }

    /**
     * Called only when args has at least two entries. Kit creation keeps the typed case of the
     * name, while delete, enable and disable lowercase it before lookup.
     */
    private void handleKitSubcommand(Player player, String[] args) {
        String sub = args[1].toLowerCase();

        switch (sub) {
            case "create" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels kit create <name>");
                    return;
                }
                String name = args[2];
                if (plugin.getKitManager().kitExists(name)) {
                    player.sendMessage("§8▎ §c✖ §7Kit §e" + name + " §7already exists!");
                    return;
                }
                // The player is passed so the kit manager can build the kit from that player's
                // current inventory, as the confirmation states.
                plugin.getKitManager().createKit(name, player);
                player.sendMessage("§8▎ §a⊕ §7Kit §e" + name + " §acreated §7from your inventory!");
            }
            case "delete" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels kit delete <name>");
                    return;
                }
                String name = args[2].toLowerCase();
                if (!plugin.getKitManager().kitExists(name)) {
                    player.sendMessage("§8▎ §c✖ §7Kit §e" + name + " §7doesn't exist!");
                    return;
                }
                plugin.getKitManager().deleteKit(name);
                player.sendMessage("§8▎ §c⊖ §7Kit §e" + name + " §cdeleted§7.");
            }
            case "list" -> {
                player.sendMessage("§8▎ §6⚔ §eKits§8:");
                for (Kit kit : plugin.getKitManager().getKits()) {
                    // Only the enabled flag is shown per kit; there is no in-use state as there is
                    // for arenas.
                    String status = kit.isEnabled() ? "§a● Enabled" : "§c● Disabled";
                    player.sendMessage("  §8▪ §e" + kit.getName() + " " + status);
                }
            }
            case "enable" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels kit enable <name>");
                    return;
                }
                // The reply echoes the typed name even though the manager received the lowercased
                // form.
                plugin.getKitManager().setEnabled(args[2].toLowerCase(), true);
                player.sendMessage("§8▎ §a✦ §7Kit §e" + args[2] + " §aenabled§7!");
            }
            case "disable" -> {
                if (args.length < 3) {
                    player.sendMessage("§8▎ §c✖ §7Usage: §e/zduels kit disable <name>");
                    return;
                }
                plugin.getKitManager().setEnabled(args[2].toLowerCase(), false);
                player.sendMessage("§8▎ §c✦ §7Kit §e" + args[2] + " §cdisabled§7.");
            }
            // Unrecognised kit actions print the kit-specific help block.
            default -> {
                player.sendMessage("§8§m                              ");
                player.sendMessage("§6§l  ⚔ Kit Commands");
                player.sendMessage("  §e/zduels kit create <name> §8» §7Create from inventory");
                player.sendMessage("  §e/zduels kit delete <name> §8» §7Delete kit");
                player.sendMessage("  §e/zduels kit list §8» §7List all kits");
                player.sendMessage("  §e/zduels kit enable/disable <name> §8» §7Toggle");
                player.sendMessage("§8§m                              ");
            }
        }
    }

    /**
     * Sent to the console when it runs the bare command and to any sender using an unknown
     * subcommand, so it uses CommandSender rather than Player.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§8§m                              ");
        sender.sendMessage("§6§l  ⚔ ZenoDuels §8v§72.0.0");
        sender.sendMessage("  §e/zduels §8» §7Open admin GUI");
        sender.sendMessage("  §e/zduels wand §8» §7Arena selection wand");
        sender.sendMessage("  §e/zduels create <gm> §8» §7Create gamemode");
        sender.sendMessage("  §e/zduels delete <gm> §8» §7Delete gamemode");
        sender.sendMessage("  §e/zduels list §8» §7List gamemodes");
        sender.sendMessage("  §e/zduels arena §8» §7Arena management");
        sender.sendMessage("  §e/zduels kit §8» §7Kit management");
        sender.sendMessage("  §e/zduels rules [gm] §8» §7Rules GUI");
        sender.sendMessage("  §e/zduels reload §8» §7Reload configs");
        sender.sendMessage("  §e/zduels about §8» §7Plugin info");
        sender.sendMessage("§8§m                              ");
    }

    /**
     * Runs the block snapshot off the main thread so that scanning a large selection does not
     * stall the server tick; the corners, player and gamemode name are captured by the lambda.
     */
    private void saveArenaBlocksAsync(Location pos1, Location pos2, Player player, String gamemode) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Normalises the two corners into per-axis minimum and maximum values so the click
            // order does not matter: pos1 at (10, 64, -5) and pos2 at (2, 70, 3) give x 2..10, y
            // 64..70 and z -5..3.
            int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
            int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
            int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
            int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
            int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
            int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

            // The world is taken from pos1 alone and passed with the six bounds to the database
            // manager's batch save.
            plugin.getDatabaseManager().saveArenaBlocksBatch(pos1.getWorld(), minX, maxX, minY, maxY, minZ, maxZ);

            // Report back on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Both confirmations are sent only after the batch call returns, so the admin sees
                // gamemode creation reported as successful once the blocks have been saved.
                player.sendMessage("§8▎ §a⊕ §7Gamemode §e" + gamemode + " §acreated §7successfully!");
                player.sendMessage("§8▎ §a✦ §7Arena blocks saved!");
            });
        });
    }
}
