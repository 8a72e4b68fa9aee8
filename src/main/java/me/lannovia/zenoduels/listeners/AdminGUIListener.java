/*
 * Routes clicks in the admin menus by matching substrings of the inventory title first and then of
 * the clicked item's display name, and cancels every click in those menus so their items stay in
 * place. Per-player maps carry what was picked in a list menu (a gamemode, arena or kit) into the
 * setup, config and delete menus opened next, because those menus read the name from the map
 * rather than from the click. Buttons that need a typed name close the inventory and leave a
 * pending marker, which the chat handler consumes on the player's next message. Quitting clears
 * all four maps.
 */
package me.lannovia.zenoduels.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Arena;
import me.lannovia.zenoduels.models.Kit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AdminGUIListener implements Listener {
    
    private final ZenoDuels plugin;
    /**
     * Value is one of the input keys handled by the switch in onChat; it is set when a button
     * prompts for a name and removed on the next chat message or on quit.
     */
    private final Map<UUID, String> awaitingInput = new ConcurrentHashMap<>();
    /**
     * Written by a click in the gamemodes list and read by the "Setup:" branch; only a quit
     * removes an entry.
     */
    private final Map<UUID, String> currentGamemodeContext = new HashMap<>();
    /**
     * Written by a click in the arena list or by creating an arena in chat, then read by arena
     * config, arena delete confirmation and the link/unlink chat inputs.
     */
    private final Map<UUID, String> currentArenaContext = new ConcurrentHashMap<>();
    /**
     * Written by a kit-list click and read by the kit delete confirmation.
     */
    private final Map<UUID, String> currentKitContext = new HashMap<>();
    
    public AdminGUIListener(ZenoDuels plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Clicks by non-player entities are ignored.
        if (!(e.getWhoClicked() instanceof Player player)) return;
        
        String title = e.getView().getTitle();
        
        // ===== HANDLE ADMIN MAIN MENU =====
        if (title.contains("ZenoDuels Admin")) {
            // Cancelled before the empty-slot check, so a click on an empty slot in an admin menu
            // is blocked too.
            e.setCancelled(true);
            
            // Empty slots and items without meta have no display name to dispatch on.
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Manage Gamemodes")) {
                plugin.getAdminGUI().openGamemodesMenu(player);
            }
            else if (itemName.contains("Arena Management")) {
                plugin.getArenaManagementGUI().openArenaList(player);
            }
            else if (itemName.contains("Kit Management")) {
                plugin.getKitManagementGUI().openKitList(player);
            }
            else if (itemName.contains("Rules Settings")) {
                plugin.getRulesGUI().openRulesGUI(player);
            }
            else if (itemName.contains("Reload Plugin")) {
                plugin.getConfigManager().reloadConfigs();
                player.sendMessage("§8▎ §a⇳ §7Plugin §areloaded §7successfully!");
                player.closeInventory();
            }
        }
        
        // ===== HANDLE GAMEMODES LIST =====
        else if (title.contains("Gamemodes Manager")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Create Gamemode")) {
                plugin.getAdminGUI().openCreateGamemodeMenu(player);
            }
            else if (itemName.contains("Back")) {
                plugin.getAdminGUI().openMainMenu(player);
            }
            else if (itemName.startsWith("§e§l")) {
                // The item shows the name in upper case; act on the gamemode as it is listed.
                String shown = ChatColor.stripColor(itemName);
                // Finds the registered name that equals the shown text ignoring case, e.g. shown
                // "DUEL" with "duel" registered gives "duel"; if nothing matches, the lowercased
                // shown text is used.
                String gamemode = plugin.getGamemodeManager().getGamemodes().stream()
                        .filter(shown::equalsIgnoreCase).findFirst().orElse(shown.toLowerCase());
                // Stored before any follow-up menu opens, because the "Setup:" branch reads the
                // gamemode only from this map.
                currentGamemodeContext.put(player.getUniqueId(), gamemode);
                
                // Shift+right asks for deletion, right opens that gamemode's rules, and any other
                // click type opens spawn setup.
                if (e.getClick() == ClickType.SHIFT_RIGHT) {
                    plugin.getAdminGUI().openDeleteConfirm(player, gamemode);
                } else if (e.getClick() == ClickType.RIGHT) {
                    plugin.getRulesGUI().openRulesGUI(player, gamemode);
                } else {
                    plugin.getAdminGUI().openLocationSetup(player, gamemode);
                }
            }
        }
        
        else if (title.contains("Setup:")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            // The setup title is not parsed; the gamemode comes from the last click in the
            // gamemodes list.
            String gamemode = currentGamemodeContext.get(player.getUniqueId());
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Spawn Location 1")) {
                // Saves where the player is standing, then reopens the menu so it shows the new
                // location.
                plugin.getLocationManager().setLocation(gamemode, 1, player.getLocation());
                player.sendMessage("§8▎ §a✦ §7Location §e1 §7set for §e" + gamemode + "§7!");
                plugin.getAdminGUI().openLocationSetup(player, gamemode);
            }
            else if (itemName.contains("Spawn Location 2")) {
                plugin.getLocationManager().setLocation(gamemode, 2, player.getLocation());
                player.sendMessage("§8▎ §a✦ §7Location §e2 §7set for §e" + gamemode + "§7!");
                plugin.getAdminGUI().openLocationSetup(player, gamemode);
            }
            else if (itemName.contains("Back")) {
                plugin.getAdminGUI().openGamemodesMenu(player);
            }
        }

        else if (title.contains("Create Gamemode")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Get Arena Wand")) {
                player.performCommand("zduels wand");
                player.closeInventory();
            }
            else if (itemName.contains("Create Gamemode") && !itemName.contains("Cannot")) {
                // Only the name is asked for here; onChat also requires both wand positions when
                // the name arrives.
                awaitingInput.put(player.getUniqueId(), "create_gamemode");
                player.closeInventory();
                player.sendMessage("§8▎ §e⚡ §7Type the gamemode name in chat§8:");
            }
            else if (itemName.contains("Back")) {
                plugin.getAdminGUI().openGamemodesMenu(player);
            }
        }
                
        // ===== HANDLE DELETE CONFIRMATION =====
        else if (title.contains("Delete:") && !title.contains("Arena") && !title.contains("Kit")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            // Takes the text between the first and second "§e" in the title, e.g. "§cDelete:
            // §eduel" splits to ["§cDelete: ", "duel"] and gives "duel".
            String gamemode = title.split("§e")[1];
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("CONFIRM DELETE")) {
                plugin.getGamemodeManager().deleteGamemode(gamemode);
                player.sendMessage("§8▎ §c⊖ §7Gamemode §e" + gamemode + " §cdeleted§7.");
                plugin.getAdminGUI().openGamemodesMenu(player);
            }
            else if (itemName.contains("Cancel")) {
                plugin.getAdminGUI().openGamemodesMenu(player);
            }
        }
        
        // ===== ARENA MANAGEMENT =====
        else if (title.contains("Arena Management")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Create Arena")) {
                awaitingInput.put(player.getUniqueId(), "create_arena");
                player.closeInventory();
                player.sendMessage("§8▎ §e⚡ §7Type the arena name in chat§8:");
            }
            else if (itemName.contains("Back")) {
                plugin.getAdminGUI().openMainMenu(player);
            }
            else if (itemName.startsWith("§e§l")) {
                // Colour codes are stripped and the result lowercased, e.g. "§e§lDESERT" becomes
                // "desert".
                String arenaName = ChatColor.stripColor(itemName).toLowerCase();
                currentArenaContext.put(player.getUniqueId(), arenaName);
                
                if (e.getClick() == ClickType.SHIFT_RIGHT) {
                    plugin.getArenaManagementGUI().openDeleteConfirm(player, arenaName);
                } else if (e.getClick() == ClickType.RIGHT) {
                    // Right click flips the enabled flag and reopens the list so it shows the new
                    // state.
                    plugin.getArenaManager().setEnabled(arenaName, !plugin.getArenaManager().getArena(arenaName).isEnabled());
                    plugin.getArenaManagementGUI().openArenaList(player);
                } else {
                    plugin.getArenaManagementGUI().openArenaConfig(player, arenaName);
                }
            }
        }
        
        // ===== ARENA CONFIG =====
        else if (title.contains("Arena:") && title.contains("⚙")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            // Arena name comes from the context map, so the list click or arena creation must come
            // first.
            String arenaName = currentArenaContext.get(player.getUniqueId());
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Spawn Point 1")) {
                plugin.getArenaManager().setSpawn(arenaName, 1, player.getLocation());
                player.sendMessage("§8▎ §a✦ §7Spawn 1 set for §e" + arenaName + "§7!");
                plugin.getArenaManagementGUI().openArenaConfig(player, arenaName);
            }
            else if (itemName.contains("Spawn Point 2")) {
                plugin.getArenaManager().setSpawn(arenaName, 2, player.getLocation());
                player.sendMessage("§8▎ §a✦ §7Spawn 2 set for §e" + arenaName + "§7!");
                plugin.getArenaManagementGUI().openArenaConfig(player, arenaName);
            }
            else if (itemName.contains("Reset Region")) {
                // Uses the wand selections; both corners are needed, and they are cleared after a
                // successful save so the next region starts fresh.
                Location pos1 = plugin.getWandListener().getPos1(player);
                Location pos2 = plugin.getWandListener().getPos2(player);
                
                if (pos1 != null && pos2 != null) {
                    plugin.getArenaManager().setResetRegion(arenaName, pos1, pos2);
                    plugin.getWandListener().clearSelections(player);
                    player.sendMessage("§8▎ §a✦ §7Reset region set for §e" + arenaName + "§7!");
                } else {
                    player.sendMessage("§8▎ §c✖ §7Select both positions with §e/zduels wand §7first!");
                }
                // Reopened in both outcomes so the menu reflects the current state.
                plugin.getArenaManagementGUI().openArenaConfig(player, arenaName);
            }
            else if (itemName.contains("Linked Gamemodes")) {
                // Left click adds a link and right click removes one; other click types do
                // nothing.
                if (e.getClick() == ClickType.LEFT) {
                    awaitingInput.put(player.getUniqueId(), "add_gamemode_to_arena");
                    player.closeInventory();
                    player.sendMessage("§8▎ §e⚡ §7Type the gamemode name to add§8:");
                } else if (e.getClick() == ClickType.RIGHT) {
                    awaitingInput.put(player.getUniqueId(), "remove_gamemode_from_arena");
                    player.closeInventory();
                    player.sendMessage("§8▎ §e⚡ §7Type the gamemode name to remove§8:");
                }
            }
            else if (itemName.contains("Enabled") || itemName.contains("Disabled")) {
                Arena arena = plugin.getArenaManager().getArena(arenaName);
                if (arena != null) {
                    plugin.getArenaManager().setEnabled(arenaName, !arena.isEnabled());
                    plugin.getArenaManagementGUI().openArenaConfig(player, arenaName);
                }
            }
            else if (itemName.contains("Back")) {
                plugin.getArenaManagementGUI().openArenaList(player);
            }
        }
        
        // ===== DELETE ARENA CONFIRMATION =====
        else if (title.contains("Delete Arena:")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            // The arena to delete comes from the context set by the list click, not from the
            // title.
            String arenaName = currentArenaContext.get(player.getUniqueId());
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("CONFIRM DELETE")) {
                plugin.getArenaManager().deleteArena(arenaName);
                player.sendMessage("§8▎ §c⊖ §7Arena §e" + arenaName + " §cdeleted§7.");
                plugin.getArenaManagementGUI().openArenaList(player);
            }
            else if (itemName.contains("Cancel")) {
                plugin.getArenaManagementGUI().openArenaList(player);
            }
        }
        
        // ===== KIT MANAGEMENT =====
        else if (title.contains("Kit Management")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("Create Kit")) {
                awaitingInput.put(player.getUniqueId(), "create_kit");
                player.closeInventory();
                player.sendMessage("§8▎ §e⚡ §7Type the kit name in chat§8:");
            }
            else if (itemName.contains("Back")) {
                plugin.getAdminGUI().openMainMenu(player);
            }
            else if (!itemName.contains("Kit System") && !itemName.equals(" ")) {
                // Try to find kit by name
                String kitName = findKitByDisplayName(itemName);
                if (kitName != null) {
                    currentKitContext.put(player.getUniqueId(), kitName);
                    
                    if (e.getClick() == ClickType.SHIFT_RIGHT) {
                        plugin.getKitManagementGUI().openDeleteConfirm(player, kitName);
                    } else if (e.getClick() == ClickType.RIGHT) {
                        plugin.getKitManager().setEnabled(kitName, !plugin.getKitManager().getKit(kitName).isEnabled());
                        plugin.getKitManagementGUI().openKitList(player);
                    } else {
                        // A plain click only echoes the resolved kit name.
                        player.sendMessage("§8▎ §e⚡ §7Kit: §f" + kitName);
                    }
                }
            }
        }
        
        // ===== DELETE KIT CONFIRMATION =====
        else if (title.contains("Delete Kit:")) {
            e.setCancelled(true);
            
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;
            
            // Kit name comes from the context set when the kit was clicked in the list.
            String kitName = currentKitContext.get(player.getUniqueId());
            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
            
            if (itemName.contains("CONFIRM DELETE")) {
                plugin.getKitManager().deleteKit(kitName);
                player.sendMessage("§8▎ §c⊖ §7Kit §e" + kitName + " §cdeleted§7.");
                plugin.getKitManagementGUI().openKitList(player);
            }
            else if (itemName.contains("Cancel")) {
                plugin.getKitManagementGUI().openKitList(player);
            }
        }
        
        // ===== RULES MENU (GLOBAL AND PER-GAMEMODE) =====
        else if (title.contains("Rules") || title.contains("Global Rules")) {
            // Serves both global and per-gamemode rules menus; Back always returns to the main
            // menu.
            e.setCancelled(true);

            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;

            String itemName = e.getCurrentItem().getItemMeta().getDisplayName();

            if (itemName.contains("Back")) {
                plugin.getAdminGUI().openMainMenu(player); 
            } else {
                // Passes the raw slot index; RulesGUI maps the slot to a rule and knows which
                // rules menu the player has open.
                plugin.getRulesGUI().toggleRule(player, e.getSlot());
            }
        }
    }
    
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        String inputType = awaitingInput.get(player.getUniqueId());
        
        if (inputType == null) return;
        
        e.setCancelled(true);
        
        // Keeps only letters, digits and underscores, e.g. "My Arena!" becomes "MyArena" and input
        // "myarena".
        String rawInput = e.getMessage().replaceAll("[^a-zA-Z0-9_]", "");
        String input = rawInput.toLowerCase(); 
        // The marker is removed before validation, so an invalid name ends the prompt and the
        // button must be clicked again.
        awaitingInput.remove(player.getUniqueId());
        
        if (rawInput.isEmpty()) {
            player.sendMessage("§8▎ §c✖ §7Invalid name!");
            return;
        }
        
        switch (inputType) {
            case "create_gamemode":
                // Wand positions must both be set when the name is typed, not when the button was
                // clicked.
                Location pos1 = plugin.getWandListener().getPos1(player);
                Location pos2 = plugin.getWandListener().getPos2(player);

                if (pos1 == null || pos2 == null) {
                    player.sendMessage("§8▎ §c✖ §7Select both positions with the §ewand §7first!");
                    return;
                }

                // The gamemode and its reset area are recorded before the block copy starts.
                plugin.getGamemodeManager().createGamemode(input);
                plugin.getDatabaseManager().saveResetArea(pos1, pos2);
                
                player.sendMessage("§8▎ §e⏳ §7Saving arena blocks...");

                // The block copy runs off the main thread; min/max normalise the corners so they
                // can be in any order, e.g. X 10 and -5 give minX -5, maxX 10.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
                    int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
                    int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
                    int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
                    int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
                    int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

                    plugin.getDatabaseManager().saveArenaBlocksBatch(pos1.getWorld(), minX, maxX, minY, maxY, minZ, maxZ);

                    // The confirmation and clearing of the selection wait until the batch save has
                    // finished and run back on the main thread.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.sendMessage("§8▎ §a⊕ §7Gamemode §e" + input + " §acreated§7!");
                        plugin.getWandListener().clearSelections(player);
                    });
                });
                break;
                
            case "create_arena":
                // Arena names are checked and stored lowercased.
                if (plugin.getArenaManager().arenaExists(input)) {
                    player.sendMessage("§8▎ §c✖ §7Arena §e" + input + " §7already exists!");
                    return;
                }
                plugin.getArenaManager().createArena(input);
                player.sendMessage("§8▎ §a⊕ §7Arena §e" + input + " §acreated§7!");
                player.sendMessage("§8▎ §7Use §e/zduels §7to configure spawns and gamemodes.");
                
                // Sets the context so the config menu and later link/unlink inputs act on the new
                // arena; the inventory is opened through the scheduler on the main thread.
                currentArenaContext.put(player.getUniqueId(), input);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getArenaManagementGUI().openArenaConfig(player, input);
                });
                break;
                
            case "add_gamemode_to_arena":
                String arenaToLink = currentArenaContext.get(player.getUniqueId());
                // Without an arena context the typed name is dropped with no message.
                if (arenaToLink == null) return;
                // The linked gamemode name is stored lowercased.
                plugin.getArenaManager().addGamemode(arenaToLink, input);
                player.sendMessage("§8▎ §a✦ §7Gamemode §e" + input + " §7added to §e" + arenaToLink + "§7!");
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getArenaManagementGUI().openArenaConfig(player, arenaToLink);
                });
                break;
                
            case "remove_gamemode_from_arena":
                String arenaToUnlink = currentArenaContext.get(player.getUniqueId());
                if (arenaToUnlink == null) return;
                plugin.getArenaManager().removeGamemode(arenaToUnlink, input);
                player.sendMessage("§8▎ §c✦ §7Gamemode §e" + input + " §7removed from §e" + arenaToUnlink + "§7.");
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getArenaManagementGUI().openArenaConfig(player, arenaToUnlink);
                });
                break;
                
            case "create_kit":
                // Kits keep the original letter case of the typed name
                if (plugin.getKitManager().kitExists(rawInput)) {
                    player.sendMessage("§8▎ §c✖ §7Kit §e" + rawInput + " §7already exists!");
                    return;
                }
                // Kit creation reads the player's inventory, so it is scheduled onto the main
                // thread.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getKitManager().createKit(rawInput, player);
                    player.sendMessage("§8▎ §a⊕ §7Kit §e" + rawInput + " §acreated §7from your inventory!");
                });
                break;
        }
    }
    
    /**
     * First compares colour-stripped text with each kit's display name after translating '&'
     * codes; failing that, returns the first kit name contained in the text ignoring case, e.g.
     * "NoDebuff Kit" matches a kit named "nodebuff". Returns null if neither pass finds one.
     */
    private String findKitByDisplayName(String displayName) {
        String stripped = ChatColor.stripColor(displayName);
        for (Kit kit : plugin.getKitManager().getKits()) {
            String kitDisplayStripped = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', kit.getDisplayName()));
            if (kitDisplayStripped.equals(stripped)) {
                return kit.getName();
            }
        }
        // Also check by name directly
        for (String name : plugin.getKitManager().getKitNames()) {
            if (stripped.toLowerCase().contains(name.toLowerCase())) {
                return name;
            }
        }
        return null;
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        awaitingInput.remove(uuid);
        currentGamemodeContext.remove(uuid);
        currentArenaContext.remove(uuid);
        currentKitContext.remove(uuid);
    }
}
