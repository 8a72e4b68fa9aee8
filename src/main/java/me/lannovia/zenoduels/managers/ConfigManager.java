package me.lannovia.zenoduels.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the plugin's yml files from the data folder and hands them out by file name. The bundled
 * files are copied there when absent; the data files start empty.
 */
public class ConfigManager {

    private static final List<String> BUNDLED_FILES = List.of("config.yml", "messages.yml", "gamemodes.yml");
    private static final List<String> DATA_FILES = List.of("locations.yml", "arenas.yml", "kits.yml");

    private final ZenoDuels plugin;
    private final Map<String, FileConfiguration> configs = new HashMap<>();

    public ConfigManager(ZenoDuels plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        for (String fileName : BUNDLED_FILES) {
            if (!new File(plugin.getDataFolder(), fileName).exists()) {
                plugin.saveResource(fileName, false);
            }
            load(fileName);
        }
        for (String fileName : DATA_FILES) {
            load(fileName);
        }
    }

    private void load(String fileName) {
        configs.put(fileName, YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), fileName)));
    }

    public FileConfiguration getConfig(String fileName) {
        return configs.get(fileName);
    }

    public void saveConfig(String fileName) {
        try {
            configs.get(fileName).save(new File(plugin.getDataFolder(), fileName));
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + fileName + "!");
        }
    }

    /**
     * Re-reads every file, then rebuilds the managers that read them, rules.yml included.
     */
    public void reloadConfigs() {
        loadConfigs();
        plugin.reloadManagers();
    }
}
