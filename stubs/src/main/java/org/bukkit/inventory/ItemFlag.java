// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
