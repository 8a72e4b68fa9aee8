/*
 * Holds the arenas in the order read from the "arenas" section of arenas.yml. Each setter finds an
 * arena by its exact name and changes it. It then rewrites that arena's whole entry through save,
 * so the file follows the map after every change. Gamemode links compare ignoring case. The in-use
 * flag lives only in memory: a new manager copies it from the one it replaces, so duels running
 * during a reload keep their arenas.
 */
package me.lannovia.zenoduels.managers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Arena;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The arenas, kept in arenas.yml under their (lowercase) names. Gamemodes are linked ignoring case.
 */
public class ArenaManager {

    private final ZenoDuels plugin;
    /**
     * Insertion order decides which arena getAvailableArena offers first.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public ArenaManager(ZenoDuels plugin) {
        this.plugin = plugin;
        ConfigurationSection section = getConfig().getConfigurationSection("arenas");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection data = section.getConfigurationSection(name);
                Arena arena = new Arena(name);
                arena.setSpawn1(data.getLocation("spawn1"));
                arena.setSpawn2(data.getLocation("spawn2"));
                // Missing keys read as null, so an arena saved without a region keeps
                // hasResetRegion false.
                arena.setResetRegion(data.getLocation("reset-pos1"), data.getLocation("reset-pos2"));
                // A missing key loads as enabled, the same as a new Arena.
                arena.setEnabled(data.getBoolean("enabled", true));
                arena.getGamemodes().addAll(data.getStringList("gamemodes"));
                arenas.put(name, arena);
            }
        }
        // On a reload the arenas that running duels hold stay in use.
        ArenaManager previous = plugin.getArenaManager();
        if (previous != null) {
            // markInUse looks each name up in this manager, so an arena no longer in the file is
            // flagged only on the old object.
            previous.getArenas().stream().filter(Arena::isInUse).forEach(this::markInUse);
        }
    }

    public void createArena(String name) {
        Arena arena = new Arena(name);
        // An existing name is replaced by a blank arena with no spawns, region or gamemodes, and
        // save overwrites its entry to match.
        arenas.put(name, arena);
        save(arena);
    }

    public void deleteArena(String name) {
        arenas.remove(name);
        // Setting the path to null removes the whole entry from the file.
        getConfig().set("arenas." + name, null);
        plugin.getConfigManager().saveConfig("arenas.yml");
    }

    public boolean arenaExists(String name) {
        return arenas.containsKey(name);
    }

    public Arena getArena(String name) {
        return arenas.get(name);
    }

    public Collection<Arena> getArenas() {
        return arenas.values();
    }

    public Set<String> getArenaNames() {
        return arenas.keySet();
    }

    public void setSpawn(String name, int number, Location location) {
        Arena arena = arenas.get(name);
        if (arena == null) return;
        // Any number other than 1 sets spawn 2, e.g. both 2 and 3 go to spawn2.
        if (number == 1) {
            arena.setSpawn1(location);
        } else {
            arena.setSpawn2(location);
        }
        save(arena);
    }

    public void setResetRegion(String name, Location pos1, Location pos2) {
        Arena arena = arenas.get(name);
        if (arena == null) return;
        arena.setResetRegion(pos1, pos2);
        save(arena);
    }

    public void setEnabled(String name, boolean enabled) {
        Arena arena = arenas.get(name);
        if (arena == null) return;
        arena.setEnabled(enabled);
        save(arena);
    }

    public void addGamemode(String name, String gamemode) {
        Arena arena = arenas.get(name);
        // Linking "Sumo" when "sumo" is already linked changes nothing and skips the save.
        if (arena == null || hasGamemode(arena, gamemode)) return;
        arena.getGamemodes().add(gamemode);
        save(arena);
    }

    public void removeGamemode(String name, String gamemode) {
        Arena arena = arenas.get(name);
        if (arena == null) return;
        // Drops every link equal ignoring case, and saves even when none matched.
        arena.getGamemodes().removeIf(linked -> linked.equalsIgnoreCase(gamemode));
        save(arena);
    }

    /**
     * An available arena linked to the gamemode, or null when there is none.
     */
    public Arena getAvailableArena(String gamemode) {
        // Finding an arena doesn't reserve it: until markInUse is called, the same arena can be
        // returned again.
        for (Arena arena : arenas.values()) {
            if (arena.isAvailable() && hasGamemode(arena, gamemode)) return arena;
        }
        return null;
    }

    public void markInUse(Arena arena) {
        setInUse(arena, true);
    }

    public void markFree(Arena arena) {
        setInUse(arena, false);
    }

    /**
     * Sets the flag on the duel's arena and on this manager's arena of that name, which differ
     * after a reload.
     */
    private void setInUse(Arena arena, boolean inUse) {
        arena.setInUse(inUse);
        // A name no longer in the map updates only the arena passed in.
        Arena current = arenas.get(arena.getName());
        if (current != null) current.setInUse(inUse);
    }

    private boolean hasGamemode(Arena arena, String gamemode) {
        return arena.getGamemodes().stream().anyMatch(linked -> linked.equalsIgnoreCase(gamemode));
    }

    private void save(Arena arena) {
        String path = "arenas." + arena.getName() + ".";
        FileConfiguration config = getConfig();
        config.set(path + "enabled", arena.isEnabled());
        // Setting a null spawn removes the key, so an unset spawn leaves no entry in the file.
        config.set(path + "spawn1", arena.getSpawn1());
        config.set(path + "spawn2", arena.getSpawn2());
        config.set(path + "reset-pos1", arena.getResetPos1());
        config.set(path + "reset-pos2", arena.getResetPos2());
        // Links are written with the case they were added with.
        config.set(path + "gamemodes", arena.getGamemodes());
        plugin.getConfigManager().saveConfig("arenas.yml");
    }

    private FileConfiguration getConfig() {
        return plugin.getConfigManager().getConfig("arenas.yml");
    }
}
