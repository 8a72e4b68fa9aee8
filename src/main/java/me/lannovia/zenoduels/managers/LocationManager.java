package me.lannovia.zenoduels.managers;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Location;

/**
 * The two legacy spawn locations of each gamemode, kept in locations.yml. Gamemodes match ignoring
 * case, since the gamemode screens hand them on lowercased.
 */
public class LocationManager {

    private final ZenoDuels plugin;

    public LocationManager(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void setLocation(String gamemode, int number, Location location) {
        plugin.getConfigManager().getConfig("locations.yml").set(path(gamemode, number), location);
        plugin.getConfigManager().saveConfig("locations.yml");
    }

    public Location getLocation(String gamemode, int number) {
        return plugin.getConfigManager().getConfig("locations.yml").getLocation(path(gamemode, number));
    }

    public boolean hasLocations(String gamemode) {
        return getLocation(gamemode, 1) != null && getLocation(gamemode, 2) != null;
    }

    private String path(String gamemode, int number) {
        return "locations." + gamemode.toLowerCase() + "." + number;
    }
}
