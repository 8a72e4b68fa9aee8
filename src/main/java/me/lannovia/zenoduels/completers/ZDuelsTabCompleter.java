/*
 * Completes an admin command tree by walking the arguments one position at a time. The first token
 * picks from the top-level list, and the second narrows by that choice to gamemode names or to the
 * arena or kit action list. The third and fourth fill in arena names, kit names, gamemode names or
 * the spawn numbers 1 and 2. Earlier tokens are lower-cased before comparison, so the tree matches
 * without regard to case. Names from the managers are prefix-matched the same way but returned as
 * stored, and an unrecognised earlier token leaves the list empty.
 */
package me.lannovia.zenoduels.completers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ZDuelsTabCompleter implements TabCompleter {

    private final ZenoDuels plugin;
    /**
     * Candidates are compared with startsWith against lower-cased input, so every entry in these
     * three lists must stay lowercase or it can never match once typed.
     */
    private final List<String> subcommands = Arrays.asList("wand", "create", "locationset", "delete", "list", "rules", "reload", "about", "arena", "kit");
    private final List<String> arenaSubcommands = Arrays.asList("create", "delete", "list", "setspawn", "setregion", "enable", "disable", "addgamemode", "removegamemode");
    private final List<String> kitSubcommands = Arrays.asList("create", "delete", "list", "enable", "disable");

    public ZDuelsTabCompleter(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String input = args[0].toLowerCase();
            for (String sub : subcommands) {
                if (sub.startsWith(input)) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String input = args[1].toLowerCase();

            // Only these three top-level commands take a gamemode as their second word; wand,
            // create, list, reload, about and any unknown word fall through the switch and get no
            // suggestions.
            switch (sub) {
                case "locationset":
                case "delete":
                case "rules":
                    for (String gm : plugin.getGamemodeManager().getGamemodes()) {
                        if (gm.toLowerCase().startsWith(input)) {
                            completions.add(gm);
                        }
                    }
                    break;
                case "arena":
                    for (String s : arenaSubcommands) {
                        if (s.startsWith(input)) {
                            completions.add(s);
                        }
                    }
                    break;
                case "kit":
                    for (String s : kitSubcommands) {
                        if (s.startsWith(input)) {
                            completions.add(s);
                        }
                    }
                    break;
            }
        } else if (args.length == 3) {
            String sub = args[0].toLowerCase();
            String sub2 = args[1].toLowerCase();
            String input = args[2].toLowerCase();

            // The spawn number is offered whatever the second word is, because for locationset the
            // second word is the gamemode name rather than an action.
            if (sub.equals("locationset")) {
                if ("1".startsWith(input)) completions.add("1");
                if ("2".startsWith(input)) completions.add("2");
            } else if (sub.equals("arena")) {
                switch (sub2) {
                    case "delete":
                    case "setspawn":
                    case "setregion":
                    case "enable":
                    case "disable":
                    case "addgamemode":
                    case "removegamemode":
                        // Every arena action except create and list takes an existing arena as its
                        // third word, so only those two get no names here.
                        for (String name : plugin.getArenaManager().getArenaNames()) {
                            if (name.toLowerCase().startsWith(input)) {
                                completions.add(name);
                            }
                        }
                        break;
                }
            } else if (sub.equals("kit")) {
                // Kit names are suggested after edit as well as after the actions in the kit list.
                switch (sub2) {
                    case "delete":
                    case "edit":
                    case "enable":
                    case "disable":
                        for (String name : plugin.getKitManager().getKitNames()) {
                            if (name.toLowerCase().startsWith(input)) {
                                completions.add(name);
                            }
                        }
                        break;
                }
            }
        } else if (args.length == 4) {
            String sub = args[0].toLowerCase();
            String sub2 = args[1].toLowerCase();
            // Index 3 is the token being typed; index 2, the arena name, is not checked, so every
            // arena gets the same suggestions.
            String input = args[3].toLowerCase();

            if (sub.equals("arena") && sub2.equals("setspawn")) {
                if ("1".startsWith(input)) completions.add("1");
                if ("2".startsWith(input)) completions.add("2");
            } else if (sub.equals("arena") && (sub2.equals("addgamemode") || sub2.equals("removegamemode"))) {
                for (String gm : plugin.getGamemodeManager().getGamemodes()) {
                    if (gm.toLowerCase().startsWith(input)) {
                        completions.add(gm);
                    }
                }
            }
        }

        return completions;
    }
}
