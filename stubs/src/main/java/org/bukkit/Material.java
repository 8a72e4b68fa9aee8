// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit;

/**
 * Only these few materials exist here, so valueOf throws on any other name that Bukkit would
 * accept.
 */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, WATER, LAVA,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, LIME_CONCRETE, RED_CONCRETE,
    GRAY_DYE, LIME_DYE, ORANGE_DYE, RED_DYE, CHEST, ENDER_CHEST, BARRIER,
    BOOK, ENCHANTED_BOOK(1), PAPER, EMERALD, STICK, ARROW, GOLDEN_APPLE,
    BUCKET(16), WATER_BUCKET(1), LAVA_BUCKET(1), BOW(1), IRON_SWORD(1), DIAMOND_SWORD(1), GOLDEN_AXE(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1);

    private final int maxStack;

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() { return maxStack; }

    public boolean isAir() { return this == AIR; }
}
