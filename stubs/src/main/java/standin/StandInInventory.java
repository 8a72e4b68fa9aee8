// Stand-in server for ZenoDuels, not Paper.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

/** A chest inventory; {@link PlayerInv} is a player's 36 storage + 4 armour + off-hand slots. */
public class StandInInventory implements Inventory {
    final ItemStack[] items;
    final String title;
    private final int storage;

    public StandInInventory(int size, int storage, String title) {
        this.items = new ItemStack[size];
        this.storage = storage;
        this.title = title;
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack s = stacks[i];
            int n = s.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int j = 0; j < storage && n > 0; j++) {
                    ItemStack t = items[j];
                    if (pass == 0 ? t == null || !similar(t, s) : t != null) continue;
                    if (t == null) {
                        t = items[j] = s.clone();
                        t.setAmount(0);
                    }
                    // Stacks fill only up to the material's own limit; Paper also caps them at the
                    // inventory's maximum stack size.
                    int k = Math.min(n, s.getType().getMaxStackSize() - t.getAmount());
                    t.setAmount(t.getAmount() + k);
                    n -= k;
                }
            }
            if (n > 0) {
                ItemStack rest = s.clone();
                rest.setAmount(n);
                left.put(i, rest);
            }
        }
        return left;
    }

    private static boolean similar(ItemStack a, ItemStack b) {
        return a.getType() == b.getType() && Objects.equals(a.getItemMeta(), b.getItemMeta());
    }

    @Override
    public ItemStack[] getContents() { return items.clone(); }

    @Override
    public void setContents(ItemStack[] contents) { fill(0, items.length, contents); }

    @Override
    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, storage); }

    @Override
    public void setStorageContents(ItemStack[] contents) { fill(0, storage, contents); }

    @Override
    public void clear() { Arrays.fill(items, null); }

    void fill(int from, int count, ItemStack[] contents) {
        if (contents.length > count) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + count + " or less");
        for (int i = 0; i < count; i++) setItem(from + i, i < contents.length ? contents[i] : null);
    }

    public static class PlayerInv extends StandInInventory implements PlayerInventory {
        public PlayerInv() {
            super(41, 36, "Crafting");
        }

        @Override
        public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }

        @Override
        public void setArmorContents(ItemStack[] contents) { fill(36, 4, contents); }

        /**
         * Unlike Paper, the main hand is fixed at slot 0 instead of following the selected hotbar
         * slot.
         */
        @Override
        public ItemStack getItemInMainHand() { return orAir(items[0]); }

        @Override
        public ItemStack getItemInOffHand() { return orAir(items[40]); }

        @Override
        public void setItemInOffHand(ItemStack item) { setItem(40, item); }

        private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }
    }

    public record View(Inventory getTopInventory, HumanEntity getPlayer, String getTitle) implements InventoryView {
    }
}
