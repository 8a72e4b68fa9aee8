// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    void set(String path, Object value);
    String getString(String path, String def);
    int getInt(String path, int def);
    boolean getBoolean(String path, boolean def);
    List<?> getList(String path);
    boolean isList(String path);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
    Location getLocation(String path);
    ItemStack getItemStack(String path);
}
