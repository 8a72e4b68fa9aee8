/*
 * Plain holder for one arena's settings. ArenaManager fills it from arenas.yml and writes each
 * field back, while markInUse and markFree set the in-use flag. isAvailable combines enabled, both
 * spawns and that flag to decide whether a duel may start here.
 */
package me.lannovia.zenoduels.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * A duel arena: two spawns, an optional reset region and the gamemodes it serves. Only the
 * in-use flag is not kept in arenas.yml.
 */
public class Arena {

    /**
     * Final and used as the key in ArenaManager and in the file, so another name means another
     * arena.
     */
    private final String name;
    private Location spawn1;
    private Location spawn2;
    private Location resetPos1;
    private Location resetPos2;
    /**
     * New arenas start enabled, the same default ArenaManager uses when the key is missing.
     */
    private boolean enabled = true;
    private boolean inUse;
    /**
     * getGamemodes hands out this list itself, so callers add and remove links by editing it.
     */
    private final List<String> gamemodes = new ArrayList<>();

    public Arena(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawn1() {
        return spawn1;
    }

    public void setSpawn1(Location spawn1) {
        this.spawn1 = spawn1;
    }

    public Location getSpawn2() {
        return spawn2;
    }

    public void setSpawn2(Location spawn2) {
        this.spawn2 = spawn2;
    }

    public Location getResetPos1() {
        return resetPos1;
    }

    public Location getResetPos2() {
        return resetPos2;
    }

    /**
     * Set as a pair; hasResetRegion needs both corners non-null.
     */
    public void setResetRegion(Location pos1, Location pos2) {
        this.resetPos1 = pos1;
        this.resetPos2 = pos2;
    }

    public boolean hasSpawns() {
        return spawn1 != null && spawn2 != null;
    }

    public boolean hasResetRegion() {
        return resetPos1 != null && resetPos2 != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * Enabled, both spawns set and no duel running in it.
     */
    public boolean isAvailable() {
        return enabled && hasSpawns() && !inUse;
    }

    public List<String> getGamemodes() {
        return gamemodes;
    }

    public Material getIcon() {
        // Every arena shows the same icon.
        return Material.GRASS_BLOCK;
    }
}
