/*
 * Handles the /duel command for players. Accept and deny are routed straight to the duel manager.
 * A challenge is checked step by step before a request is sent: rounds, target online, not self,
 * neither player in a duel, known gamemode, and a usable arena. Each failed check sends one
 * message and stops. When the kit system is on, the challenger is then shown the kit selection
 * menu.
 */
package me.lannovia.zenoduels.commands;

import java.util.List;
import java.util.Map;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor {

    private final ZenoDuels plugin;

    public DuelCommand(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get a fixed reply, because every later branch needs a Player
        // to message and to pass to the duel manager.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§8▎ §c✖ §7Players only!");
            return true;
        }

        // /duel accept [player]
        if (args.length > 0 && args.length < 3 && args[0].equalsIgnoreCase("accept")) {
            plugin.getDuelManager().acceptDuel(player);
            return true;
        }

        // /duel deny [player]
        if (args.length > 0 && args.length < 3 && args[0].equalsIgnoreCase("deny")) {
            plugin.getDuelManager().denyDuel(player);
            return true;
        }

        // /duel (no args) OR single arg → usage
        if (args.length < 2) {
            player.sendMessage("§8§m                              ");
            player.sendMessage("§6§l  ⚔ ZenoDuels");
            player.sendMessage("  §e/duel <player> <gamemode> §8» §7Challenge");
            player.sendMessage("  §e/duel <player> <gamemode> <rounds> §8» §7Multi-round");
            player.sendMessage("  §e/duel accept §8» §7Accept request");
            player.sendMessage("  §e/duel deny §8» §7Deny request");
            player.sendMessage("§8§m                              ");
            return true;
        }

        String targetName = args[0];
        String gamemode = args[1];
        // One round unless a third argument overrides it; any arguments beyond the third are
        // ignored.
        int rounds = 1;

        // Optional rounds argument
        if (args.length >= 3) {
            try {
                rounds = Integer.parseInt(args[2]);
                int maxRounds = plugin.getConfigManager().getConfig("config.yml")
                        .getInt("duel.max-rounds", 20);
                // With the default limit of 20, "5" passes while "0" or "21" are rejected. This
                // runs before the target lookup, so a bad rounds value is reported even when the
                // target is offline.
                if (rounds < 1 || rounds > maxRounds) {
                    player.sendMessage("§8▎ §c✖ §7Rounds must be between §e1 §7and §e" + maxRounds + "§7!");
                    return true;
                }
            } catch (NumberFormatException e) {
                player.sendMessage("§8▎ §c✖ §7Rounds must be a §enumber§7!");
                return true;
            }
        }

        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            plugin.getMessageManager().sendMessage(player, "errors.player-not-found",
                    Map.of("player", targetName));
            return true;
        }

        if (target == player) {
            plugin.getMessageManager().sendMessage(player, "errors.self-duel");
            return true;
        }

        if (plugin.getDuelManager().isInDuel(player)) {
            plugin.getMessageManager().sendMessage(player, "errors.already-in-duel");
            return true;
        }

        if (plugin.getDuelManager().isInDuel(target)) {
            plugin.getMessageManager().sendMessage(player, "errors.target-in-duel",
                    Map.of("player", target.getName()));
            return true;
        }

        List<String> gamemodes = plugin.getGamemodeManager().getGamemodes();
        // The gamemode must be an exact, case-sensitive match in the list, unlike the
        // case-insensitive accept and deny keywords.
        if (!gamemodes.contains(gamemode)) {
            plugin.getMessageManager().sendMessage(player, "errors.gamemode-not-found");
            return true;
        }

        boolean hasArena = plugin.getArenaManager().getAvailableArena(gamemode) != null;
        boolean hasLegacy = plugin.getLocationManager().hasLocations(gamemode);

        // Either a free arena or stored legacy locations for the gamemode is enough to allow the
        // request.
        if (!hasArena && !hasLegacy) {
            plugin.getMessageManager().sendMessage(player, "errors.no-available-arena",
                    Map.of("gamemode", gamemode));
            return true;
        }

        // The request is sent before the kit menu opens, so the menu appears only after every
        // check above has passed.
        plugin.getDuelManager().sendDuelRequest(player, target, gamemode, rounds);
        // With the kit system on, the challenger picks the duel's kit while the request waits.
        if (plugin.getKitManager().isKitSystemEnabled()) {
            plugin.getKitSelectGUI().openKitSelection(player);
        }
        return true;
    }
}
