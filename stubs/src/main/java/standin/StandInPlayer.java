// Stand-in server for ZenoDuels, not Paper.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    final StandInInventory.PlayerInv inventory = new StandInInventory.PlayerInv();
    Location location;
    boolean online = true;
    InventoryView view;
    int teleports;
    private double health = 20;
    private int food = 20;
    private float saturation = 5;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = server.world.getSpawnLocation();
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOp() { return op; }

    @Override
    public boolean isOnline() { return online; }

    /**
     * Unlike Bukkit, an operator holds every permission, even one that plugin.yml defaults to
     * false. A non-operator holds only those declared with default true, so "op" and "not op"
     * defaults are not honoured.
     */
    @Override
    public boolean hasPermission(String permission) { return op || server.defaultPermissions.contains(permission); }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) server.print("[" + name + "] " + ChatColor.stripColor(line));
    }

    @Override
    public void sendMessage(Component message) { server.print("[" + name + "] " + StandInServer.plain(message)); }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + "] title: " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle));
    }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired and the call always succeeds; the open view is dropped
        // without an InventoryCloseEvent, both unlike a real server.
        location = to.clone();
        teleports++;
        view = null;
        server.print("[" + name + "] teleported to " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
        return true;
    }

    @Override
    public boolean performCommand(String command) { return server.dispatch(this, command); }

    @Override
    public StandInInventory.PlayerInv getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        StandInInventory top = (StandInInventory) inv;
        // No InventoryOpenEvent is fired here, unlike Paper, so no listener can cancel the
        // opening.
        view = new StandInInventory.View(top, this, top.title);
        server.print("[" + name + "] opens \"" + ChatColor.stripColor(top.title) + "\"");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && !item.getItemMeta().getDisplayName().equals(" ")) server.print("  " + slot + ": " + name(item));
        }
        return view;
    }

    static String name(ItemStack item) {
        String name = item.getItemMeta().getDisplayName();
        return ChatColor.stripColor(name.isEmpty() ? item.getType().name() : name) + " (" + item.getType() + ")";
    }

    @Override
    public void closeInventory() { view = null; }

    @Override
    public InventoryView getOpenInventory() {
        return view != null ? view : new StandInInventory.View(inventory, this, inventory.title);
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
    }

    @Override
    public double getMaxHealth() { return 20; }

    @Override
    public void setFoodLevel(int value) { food = value; }

    @Override
    public void setSaturation(float value) { saturation = value; }

    @Override
    public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
