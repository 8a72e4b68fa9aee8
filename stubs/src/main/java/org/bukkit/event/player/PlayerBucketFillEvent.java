// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's, it holds no block, bucket or item.
 */
public class PlayerBucketFillEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    public PlayerBucketFillEvent(Player who) {
        super(who);
    }

    @Override
    public boolean isCancelled() { return cancel; }

    @Override
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
