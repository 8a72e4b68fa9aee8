// Stand-in server for ZenoDuels, not Paper.
package standin;

import java.util.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
    private String name;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();

    @Override
    public String getDisplayName() { return name == null ? "" : name; }

    @Override
    public void setDisplayName(String name) { this.name = name; }

    @Override
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Unlike Bukkit, ignoreLevelRestriction is ignored and the level is never checked, so a
        // level outside the enchantment's start-to-max range is still stored and reported as a
        // change.
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.name = name;
        copy.setLore(lore);
        copy.enchants = new LinkedHashMap<>(enchants);
        copy.flags = new LinkedHashSet<>(flags);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (name != null) m.put("display-name", name);
        if (lore != null) m.put("lore", new ArrayList<>(lore));
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getName(), v));
            m.put("enchants", e);
        }
        if (!flags.isEmpty()) m.put("ItemFlags", flags.stream().map(Enum::name).toList());
        return m;
    }

    @SuppressWarnings("unchecked")
    public static StandInItemMeta deserialize(Map<String, Object> m) {
        StandInItemMeta meta = new StandInItemMeta();
        meta.name = (String) m.get("display-name");
        meta.setLore((List<String>) m.get("lore"));
        if (m.get("enchants") instanceof Map<?, ?> e) {
            e.forEach((k, v) -> meta.enchants.put(Enchantment.getByName((String) k), ((Number) v).intValue()));
        }
        if (m.get("ItemFlags") instanceof List<?> l) l.forEach(f -> meta.flags.add(ItemFlag.valueOf((String) f)));
        return meta;
    }

    @Override
    public boolean equals(Object o) { return o instanceof StandInItemMeta m && serialize().equals(m.serialize()); }

    @Override
    public int hashCode() { return serialize().hashCode(); }
}
