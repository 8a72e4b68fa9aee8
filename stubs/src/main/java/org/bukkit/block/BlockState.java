// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.block;

public interface BlockState {
    boolean update(boolean force, boolean applyPhysics);
}
