// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.plugin;

public interface Plugin {
}
