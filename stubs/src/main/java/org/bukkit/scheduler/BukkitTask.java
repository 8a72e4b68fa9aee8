// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}
