// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment() {
        @Override
        public String getName() { return "UNBREAKING"; }
    };

    public abstract String getName();

    /**
     * Any name but UNBREAKING gives null here.
     */
    public static Enchantment getByName(String name) {
        return UNBREAKING.getName().equals(name) ? UNBREAKING : null;
    }
}
