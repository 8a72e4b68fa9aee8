// Stand-in server for ZenoDuels, not Paper.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;

/**
 * The console: one action a line (see shared/standin.md), e.g. "join alice op", "alice /duel bob sumo",
 * "alice tab /duel ", "alice click 11 right", "wait 1.5", "stop". Usage: java -jar paper-standin-1.0.jar PLUGIN.
 */
public class Console {
    private final StandInServer server;

    Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(System.getProperty("user.dir")), stdout);
        server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) server.run(line);
        server.stop();
    }

    void exec(String line) {
        if (line.isBlank() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).stripLeading();
        switch (w[0]) {
            case "join" -> {
                if (server.players.containsKey(w[1].toLowerCase())) throw new IllegalArgumentException(w[1] + " is online");
                server.players.put(w[1].toLowerCase(), new StandInPlayer(server, w[1], w.length > 2 && w[2].equals("op")));
            }
            case "setblock" -> block(w, 1).setType(material(w[4]));
            case "block" -> server.print("[world] " + w[1] + " " + w[2] + " " + w[3] + ": " + block(w, 1).getType());
            case "wait" -> server.waitSeconds(Double.parseDouble(w[1]));
            case "stop" -> server.shutdown();
            case "console" -> server.dispatch(server.consoleSender, slashed(rest));
            default -> player(w, rest);
        }
    }

    private void player(String[] w, String rest) {
        StandInPlayer p = server.players.get(w[0].toLowerCase());
        if (p == null) throw new IllegalArgumentException("no player " + w[0] + " online");
        if (rest.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, rest);
            server.callEvent(e);
            if (!e.isCancelled()) server.dispatch(p, e.getMessage().substring(1));
            return;
        }
        String arg = rest.substring(w[1].length()).stripLeading();
        switch (w[1]) {
            case "tab" -> server.print("[" + p.getName() + "] tab: " + String.join(", ", server.complete(p, slashed(arg))));
            case "chat" -> {
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, arg);
                server.callEvent(e);
                if (e.isCancelled()) return;
                // Paper fires this event off the main thread and sends the message in the event's
                // format to its recipient set; here it runs in line, and "<name> message" goes to
                // every online player regardless of either.
                for (StandInPlayer to : List.copyOf(server.players.values())) to.sendMessage("<" + p.getName() + "> " + e.getMessage());
            }
            case "click" -> {
                int slot = Integer.parseInt(w[2]);
                if (p.view == null || slot < 0 || slot >= p.view.getTopInventory().getSize()) {
                    throw new IllegalArgumentException(p.getName() + " has no open inventory with slot " + slot);
                }
                // Only the event fires: items never move between slots, even when no handler
                // cancels it, whereas a real server then carries out the click.
                server.callEvent(new InventoryClickEvent(p.view, slot, w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT));
            }
            case "left", "right" -> server.callEvent(new PlayerInteractEvent(p,
                    w[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, p.inventory.getItem(0), block(w, 2)));
            case "move" -> {
                Location from = p.getLocation();
                Location to = new Location(server.world, num(w[2]), num(w[3]), num(w[4]), from.getYaw(), from.getPitch());
                int teleports = p.teleports;
                PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
                server.callEvent(e);
                if (p.teleports == teleports && !e.isCancelled()) p.location = e.getTo().clone();
            }
            case "tp" -> p.location = new Location(server.world, num(w[2]), num(w[3]), num(w[4]));
            case "place" -> {
                Block b = block(w, 2);
                BlockState old = b.getState();
                b.setType(material(w[5]));
                BlockPlaceEvent e = new BlockPlaceEvent(b, p);
                server.callEvent(e);
                if (e.isCancelled()) old.update(true, false);
            }
            case "break" -> {
                BlockBreakEvent e = new BlockBreakEvent(block(w, 2), p);
                server.callEvent(e);
                if (!e.isCancelled()) e.getBlock().setType(Material.AIR);
            }
            case "bucket" -> {
                boolean fill = w[2].equals("fill");
                // These events are built from the player alone, while a real server also supplies
                // the clicked block, face and bucket item.
                PlayerEvent e = fill ? new PlayerBucketFillEvent(p) : new PlayerBucketEmptyEvent(p);
                server.callEvent(e);
                Material liquid = p.inventory.getItemInMainHand().getType() == Material.LAVA_BUCKET ? Material.LAVA : Material.WATER;
                if (!((Cancellable) e).isCancelled()) block(w, 3).setType(fill ? Material.AIR : liquid);
            }
            case "give" -> p.inventory.addItem(new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "inv" -> {
                server.print("[" + p.getName() + "] inventory:");
                ItemStack[] items = p.inventory.getContents();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) server.print("  " + i + ": " + StandInPlayer.name(items[i]) + " x" + items[i].getAmount());
                }
            }
            case "die" -> {
                List<ItemStack> drops = new ArrayList<>();
                for (ItemStack item : p.inventory.getContents()) if (item != null) drops.add(item);
                p.setHealth(0);
                // Unlike a real server, the drops are never spawned in the world. The player also
                // respawns at once at world spawn with full health and food, with no respawn
                // screen and no PlayerRespawnEvent.
                PlayerDeathEvent e = new PlayerDeathEvent(p, drops);
                server.callEvent(e);
                if (!e.getKeepInventory()) p.inventory.clear();
                p.setHealth(20);
                p.setFoodLevel(20);
                p.teleport(server.world.getSpawnLocation());
            }
            case "quit" -> {
                server.callEvent(new PlayerQuitEvent(p));
                p.online = false;
                p.view = null;
                server.players.remove(w[0].toLowerCase());
            }
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private Block block(String[] w, int i) {
        return server.world.getBlockAt((int) Math.floor(num(w[i])), (int) Math.floor(num(w[i + 1])), (int) Math.floor(num(w[i + 2])));
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase()); }

    private static String slashed(String command) {
        if (!command.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        return command.substring(1);
    }
}
