// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_RIGHT
}
