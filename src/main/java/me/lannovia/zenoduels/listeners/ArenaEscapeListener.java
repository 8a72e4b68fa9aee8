/*
 * Keeps duelists inside the arena: on each move of a player in an active duel whose gamemode
 * enables the "out-of-arena" rule, the destination's X and Z are tested against the reset region
 * widened by a per-gamemode radius. The region is the arena's own when it has one, otherwise the
 * global reset area. A player outside the box is teleported to their spawn and sent a message.
 * Height is not checked.
 */
package me.lannovia.zenoduels.listeners;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Arena;
import me.lannovia.zenoduels.models.Duel;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class ArenaEscapeListener implements Listener {

    private final ZenoDuels plugin;

    public ArenaEscapeListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!plugin.getDuelManager().isInActiveDuel(player)) return;

        Duel duel = plugin.getDuelManager().getDuel(player);
        if (duel == null) return;

        String gamemode = duel.getGamemode();

        if (!plugin.getRulesManager().isRuleEnabled(gamemode, "out-of-arena")) return;

        Location pos1;
        Location pos2;

        // The arena's own reset region is preferred over the global reset area.
        Arena arena = duel.getArena();

        if (arena != null && arena.hasResetRegion()) {
            pos1 = arena.getResetPos1();
            pos2 = arena.getResetPos2();
        } else {
            Location[] resetArea = plugin.getDatabaseManager().getResetArea();
            // With neither region set, no bounds are enforced.
            if (resetArea == null) return;
            pos1 = resetArea[0];
            pos2 = resetArea[1];
        }

        // The destination is tested, so the check applies to where the player is moving.
        Location playerLoc = event.getTo();
        int radius = plugin.getRulesManager().getOutOfArenaRadius(gamemode);

        // Horizontal (X/Z) bounding box check with configurable radius buffer
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX()) - radius;
        // E.g. corners at X 0 and 20 with radius 5 allow block X from -5 to 25.
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX()) + radius;
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ()) - radius;
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ()) + radius;

        if (playerLoc.getBlockX() < minX || playerLoc.getBlockX() > maxX ||
                playerLoc.getBlockZ() < minZ || playerLoc.getBlockZ() > maxZ) {

            Location arenaSpawn;
            if (arena != null) {
                // Player 1 goes to spawn 1; anyone else in the duel goes to spawn 2.
                arenaSpawn = player.equals(duel.getPlayer1()) ? arena.getSpawn1() : arena.getSpawn2();
            } else {
                int locationNumber = player.equals(duel.getPlayer1()) ? 1 : 2;
                arenaSpawn = plugin.getLocationManager().getLocation(gamemode, locationNumber);
            }

            if (arenaSpawn != null) {
                player.teleport(arenaSpawn);
            } else {
                // Falls back to the world spawn when no duel spawn is set.
                player.teleport(player.getLocation().getWorld().getSpawnLocation());
            }

            plugin.getMessageManager().sendMessage(player, "blocks.escaped-arena");
        }
    }
}
