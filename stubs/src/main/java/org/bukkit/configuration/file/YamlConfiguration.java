// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.Location;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.*;
import standin.*;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        return new Yaml(options).dump(dump(this));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> root) {
                // Values are deserialized key by key, so a failing type leaves the keys before it
                // in the returned config, whereas Bukkit fails before setting any.
                root.forEach((k, v) -> config.set(String.valueOf(k), load(v)));
            }
        } catch (Exception e) {
            StandInServer.report("[ERROR] Cannot load " + file, e);
        }
        return config;
    }

    // Sections become maps and serializable objects maps with their "==" type key, as a server writes them.
    private static Object dump(Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (value instanceof MemorySection s) {
            s.getKeys(false).forEach(k -> m.put(k, dump(s.get(k))));
        } else if (value instanceof ConfigurationSerializable c) {
            m.put("==", c instanceof ItemMeta ? "ItemMeta" : c.getClass().getName());
            c.serialize().forEach((k, v) -> m.put(k, dump(v)));
        } else if (value instanceof List<?> l) {
            return new ArrayList<>(l.stream().map(YamlConfiguration::dump).toList());
        } else {
            return value;
        }
        return m;
    }

    private static Object load(Object value) {
        if (value instanceof List<?> l) {
            List<Object> list = new ArrayList<>();
            l.forEach(o -> list.add(load(o)));
            return list;
        }
        if (!(value instanceof Map<?, ?> raw)) return value;
        Map<String, Object> m = new LinkedHashMap<>();
        raw.forEach((k, v) -> m.put(String.valueOf(k), load(v)));
        Object type = m.remove("==");
        if (type == null) return m;
        // Only these three type keys are understood here; Bukkit resolves any registered
        // serializable class or alias.
        return switch (type.toString()) {
            case "org.bukkit.Location" -> Location.deserialize(m);
            case "org.bukkit.inventory.ItemStack" -> ItemStack.deserialize(m);
            case "ItemMeta" -> StandInItemMeta.deserialize(m);
            default -> throw new IllegalArgumentException("Could not deserialize " + type);
        };
    }
}
