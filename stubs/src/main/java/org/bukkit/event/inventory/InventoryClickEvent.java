// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int slot;
    private final ClickType click;
    private boolean cancel;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        this.view = view;
        this.slot = slot;
        this.click = click;
    }

    public InventoryView getView() { return view; }

    public final HumanEntity getWhoClicked() { return view.getPlayer(); }

    /**
     * Reads the top inventory at the slot even when the click was in the player's own inventory,
     * unlike Bukkit.
     */
    public ItemStack getCurrentItem() { return view.getTopInventory().getItem(slot); }

    public int getSlot() { return slot; }

    public ClickType getClick() { return click; }

    @Override
    public boolean isCancelled() { return cancel; }

    @Override
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
