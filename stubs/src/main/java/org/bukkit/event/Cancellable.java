// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
