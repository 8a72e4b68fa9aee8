/*
 * Keeps the list of gamemode names in gamemodes.yml under the key "gamemodes", reading it fresh on
 * every call and writing it back through the config manager after each change.
 */
package me.lannovia.zenoduels.managers;

import java.util.List;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.configuration.file.FileConfiguration;

public class GamemodeManager {
    private final ZenoDuels plugin;

    public GamemodeManager(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Names match exactly, so different spellings count as separate gamemodes; an existing name
     * leaves the file untouched.
     */
    public void createGamemode(String gamemode) {
        List<String> gamemodes = getGamemodes();
        if (!gamemodes.contains(gamemode)) {
            gamemodes.add(gamemode);
            saveGamemodes(gamemodes);
        }
    }

    /**
     * Removes the first matching name and saves even when the name was absent.
     */
    public void deleteGamemode(String gamemode) {
        List<String> gamemodes = getGamemodes();
        gamemodes.remove(gamemode);
        saveGamemodes(gamemodes);
    }

    public boolean gamemodeExists(String gamemode) {
        return getGamemodes().contains(gamemode);
    }

    public List<String> getGamemodes() {
        FileConfiguration config = plugin.getConfigManager().getConfig("gamemodes.yml");
        return config.getStringList("gamemodes");
    }

    private void saveGamemodes(List<String> gamemodes) {
        FileConfiguration config = plugin.getConfigManager().getConfig("gamemodes.yml");
        config.set("gamemodes", gamemodes);
        plugin.getConfigManager().saveConfig("gamemodes.yml");
    }
}
