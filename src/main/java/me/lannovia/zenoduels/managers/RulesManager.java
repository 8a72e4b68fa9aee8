/*
 * Keeps rules.yml in memory and answers rule questions from it. On construction the bundled
 * default is copied into the data folder only if no file exists, and then it is loaded.
 * reloadRules rereads the same file, and each setter changes memory and then saves the whole file
 * at once. Lookups come in a global form under "rules.<rule>" and a per-gamemode form under
 * "gamemodes.<mode>.rules.<rule>". The per-gamemode form falls back to the global value.
 */
package me.lannovia.zenoduels.managers;

import java.io.File;
import java.io.IOException;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class RulesManager {
    
    private final ZenoDuels plugin;
    private File rulesFile;
    private FileConfiguration rulesConfig;
    
    public RulesManager(ZenoDuels plugin) {
        this.plugin = plugin;
        loadRulesConfig();
    }
    
    private void loadRulesConfig() {
        rulesFile = new File(plugin.getDataFolder(), "rules.yml");
        
        if (!rulesFile.exists()) {
            // The false flag keeps an existing file from being overwritten, though this line only
            // runs when the file is absent.
            plugin.saveResource("rules.yml", false);
        }
        
        rulesConfig = YamlConfiguration.loadConfiguration(rulesFile);
    }
    
    public void reloadRules() {
        rulesConfig = YamlConfiguration.loadConfiguration(rulesFile);
    }
    
    public boolean isRuleEnabled(String rule) {
        return rulesConfig.getBoolean("rules." + rule + ".enabled", false);
    }
    
    /**
     * With gamemodes.sumo.rules.x.enabled absent and rules.x.enabled true, isRuleEnabled("sumo",
     * "x") returns true. An explicit false under the gamemode overrides the global value.
     */
    public boolean isRuleEnabled(String gamemode, String rule) {
        return rulesConfig.getBoolean("gamemodes." + gamemode + ".rules." + rule + ".enabled", 
            rulesConfig.getBoolean("rules." + rule + ".enabled", false));
    }
    
    public void setRuleEnabled(String rule, boolean enabled) {
        rulesConfig.set("rules." + rule + ".enabled", enabled);
        saveRules();
    }
    
    public void setRuleEnabled(String gamemode, String rule, boolean enabled) {
        rulesConfig.set("gamemodes." + gamemode + ".rules." + rule + ".enabled", enabled);
        saveRules();
    }
    
    /**
     * A failed save is only logged; the in-memory change stays until reloadRules rereads the file.
     */
    private void saveRules() {
        try {
            rulesConfig.save(rulesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save rules.yml!");
        }
    }
    
    public String getRuleName(String rule, boolean enabled) {
        String path = "rules." + rule + "." + (enabled ? "name-enabled" : "name-disabled");
        return rulesConfig.getString(path, "");
    }
    
    public String getRuleDescription(String rule) {
        // A description may be written as a list or as a single string; list entries are joined
        // with newlines.
        if (rulesConfig.isList("rules." + rule + ".description")) {
            return String.join("\n", rulesConfig.getStringList("rules." + rule + ".description"));
        }
        return rulesConfig.getString("rules." + rule + ".description", "");
    }
    
    public String getStatusText(boolean enabled) {
        // The fallbacks already carry § codes, so callers can use the result without translating
        // it.
        return rulesConfig.getString(enabled ? "gui.status-enabled" : "gui.status-disabled", 
            enabled ? "§7Status: §a§lENABLED" : "§7Status: §c§lDISABLED");
    }
    
    public String getClickToToggleText() {
        return rulesConfig.getString("gui.click-to-toggle", "§eClick to toggle");
    }
    
    public int getOutOfArenaRadius() {
        return rulesConfig.getInt("rules.out-of-arena.radius", 5);
    }
    
    /**
     * Uses the same fallback chain as the gamemode form of isRuleEnabled, with 5 as the final
     * default.
     */
    public int getOutOfArenaRadius(String gamemode) {
        return rulesConfig.getInt("gamemodes." + gamemode + ".rules.out-of-arena.radius", 
            rulesConfig.getInt("rules.out-of-arena.radius", 5));
    }
}
