// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public interface Player extends HumanEntity {
    UUID getUniqueId();
    boolean isOnline();
    Location getLocation();
    boolean teleport(Location location);
    boolean performCommand(String command);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void setHealth(double health);
    double getMaxHealth();
    void setFoodLevel(int value);
    void setSaturation(float value);
}
