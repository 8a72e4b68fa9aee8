// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.*;

public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block block;
    private final Player player;
    private boolean cancel;

    /**
     * Unlike Bukkit's, it takes no replaced state, item, build flag or hand.
     */
    public BlockPlaceEvent(Block placedBlock, Player thePlayer) {
        this.block = placedBlock;
        this.player = thePlayer;
    }

    public final Block getBlock() { return block; }

    public Player getPlayer() { return player; }

    @Override
    public boolean isCancelled() { return cancel; }

    @Override
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
