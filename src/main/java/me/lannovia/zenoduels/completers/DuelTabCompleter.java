/*
 * Suggests completions for a duel command from the position of the token being typed. The first
 * word offers online player names plus accept and deny, the second offers gamemode names, and the
 * third offers a few fixed counts. A candidate is kept only if it starts with the lower-cased
 * current token, so matching ignores case while names keep their stored capitalisation.
 */
package me.lannovia.zenoduels.completers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DuelTabCompleter implements TabCompleter {

    private final ZenoDuels plugin;

    public DuelTabCompleter(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The token being typed is always the last array element; when nothing has been typed yet,
        // every candidate passes the prefix test.
        String input = args[args.length - 1].toLowerCase();

        if (args.length == 1) {
            // Player names
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The reference comparison drops the sender's own entry, so a player is never
                // offered themselves as an opponent.
                if (player.getName().toLowerCase().startsWith(input) && player != sender) {
                    completions.add(player.getName());
                }
            }
            
            // Accept/Deny commands
            for (String sub : Arrays.asList("accept", "deny")) {
                if (sub.startsWith(input)) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2) {
            // Gamemode names
            for (String gamemode : plugin.getGamemodeManager().getGamemodes()) {
                if (gamemode.toLowerCase().startsWith(input)) {
                    completions.add(gamemode);
                }
            }
        } else if (args.length == 3) {
            // Number suggestions
            for (String num : Arrays.asList("1", "3", "5", "10")) {
                // These are hints only; the filter narrows the list but does not stop any other
                // number being typed.
                if (num.startsWith(input)) {
                    completions.add(num);
                }
            }
        }

        return completions;
    }
}
