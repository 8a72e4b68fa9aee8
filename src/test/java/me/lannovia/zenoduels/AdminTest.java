/*
 * Drives the admin commands and menus as an op player and checks the chat lines, menu slots and
 * files they leave behind. Each test builds its world from scratch through run actions, and
 * setUpArena makes a ready arena tied to one gamemode. Results are read back three ways: printed
 * lines through assertHas and assertLacks, yml files in the plugin folder, and the SQLite database
 * through query. Gamemode creation saves arena blocks after a delay, so each create is followed by
 * a short wait before the gamemode is used.
 */
package me.lannovia.zenoduels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class AdminTest extends ServerTest {

    /** Gamemode gm over 0 64 0..4 64 4 (stone at 1 64 1 an arena block) and arena a1 for it:
     *  spawns 0 64 0 and 4 64 4, reset region 0 60 0..4 70 4. */
    private void setUpArena(String gm) {
        // The wait after create gives the arena block save time to finish. The second wand
        // selection then sets the reset region, which is taller than the gamemode box.
        run("join alice op", "join bob", "join carol", "setblock 1 64 1 stone", "alice /zduels wand",
                "alice left 0 64 0", "alice right 4 64 4", "alice /zduels create " + gm, "wait 0.05",
                "alice /zduels arena create a1", "alice /zduels arena setspawn a1 1", "alice tp 4 64 4",
                "alice /zduels arena setspawn a1 2", "alice left 0 60 0", "alice right 4 70 4",
                "alice /zduels arena setregion a1", "alice /zduels arena addgamemode a1 " + gm);
    }

    private Path file(String name) {
        // Resolves a name inside the plugin's data folder under the test's temporary directory.
        return dir.resolve("plugins/ZenoDuels/" + name);
    }

    private String query(String sql) throws Exception {
        // Opens a fresh SQLite connection on each call and returns the first column of the first
        // row, or null when the query yields no rows.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file("database.db"));
             ResultSet r = c.createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    @Test
    void adminMenuButtonsOpenEachScreenAndReload() throws Exception {
        run("join alice op");
        assertHas(run("alice /zduels"), "[alice] opens \"⚔ ZenoDuels Admin ⚙\"");
        // Each pair is a slot on the main admin menu and the title of the screen it opens.
        String[][] buttons = {{"11", "⚡ Gamemodes Manager"}, {"13", "🏟 Arena Management"},
                {"15", "🎒 Kit Management"}, {"29", "⚙ Global Rules"}};
        for (String[] button : buttons) {
            assertHas(run("alice /zduels", "alice click " + button[0]), "[alice] opens \"" + button[1] + "\"");
        }
        // String.replace swaps every "enabled: false" in config.yml. Slot 31 then reloads, and the
        // kit screen showing Kit System ON proves the file was re-read.
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("enabled: false", "enabled: true"));
        assertHas(run("alice /zduels", "alice click 31"), "[alice] ▎ ⇳ Plugin reloaded successfully!");
        assertHas(run("alice /zduels kit"), "4: ✓ Kit System: ON (LIME_DYE)");
    }

    @Test
    void gamemodesByWandCommandsAndScreens() throws Exception {
        run("join alice op", "setblock 1 64 1 stone");
        // Create refuses to run until both wand positions exist.
        assertHas(run("alice /zduels create sumo"), "Select both positions with the wand first!");
        List<String> out = run("alice /zduels wand", "alice left 0 64 0", "alice right 2 65 2");
        assertHas(out, "[alice] ▎ ✦ Position 1 set to 0, 64, 0!");
        assertHas(out, "[alice] ▎ ✦ Position 2 set to 2, 65, 2!");
        assertHas(run("alice /zduels create sumo"), "Saving arena blocks...");
        assertHas(run("wait 0.1"), "[alice] ▎ ⊕ Gamemode sumo created successfully!");
        // Both corners of the wand selection are stored as one reset_area row.
        assertEquals("0 64 0 2 65 2", query("SELECT x1||' '||y1||' '||z1||' '||x2||' '||y2||' '||z2 FROM reset_area"));
        // The single row means the stone at 1 64 1 is the only block recorded from the 0 64 0..2
        // 65 2 box.
        assertEquals("1 64 1", query("SELECT group_concat(x||' '||y||' '||z) FROM arena_blocks"));
        assertHas(run("alice /zduels list"), "[alice]   ▪ sumo");
        assertHas(run("alice /zduels locationset sumo 3"), "Location must be 1 or 2!");
        assertHas(run("alice tp 5 64 5", "alice /zduels locationset sumo 1"), "Location 1 set for sumo!");

        // The gamemode list shows the name upper-cased, here with an IRON_SWORD icon while only
        // location 1 is set.
        assertHas(run("alice /zduels", "alice click 11"), "10: SUMO (IRON_SWORD)");
        out = run("alice click 10", "alice click 24");
        assertHas(out, "Location 2 set for sumo!");
        assertHas(out, "24: ✓ Spawn Location 2 (LIME_CONCRETE)");
        // Slot 36 returns to the list, where the entry now shows DIAMOND_SWORD after slot 24 set
        // location 2.
        assertHas(run("alice click 36"), "10: SUMO (DIAMOND_SWORD)");
        // A new wand selection is made, then slots 40 and 22 ask for a name in chat; the typed
        // Boxing is stored as boxing.
        out = run("alice left 0 64 0", "alice right 2 64 2", "alice click 40", "alice click 22", "alice chat Boxing", "wait 0.1");
        assertHas(out, "[alice] ▎ ⊕ Gamemode boxing created!");
        // Shift-right-clicking an entry opens a delete confirmation, and slot 11 there confirms
        // it.
        out = run("alice /zduels", "alice click 11", "alice click 11 shift_right", "alice click 11");
        assertHas(out, "[alice] opens \"⚠ Delete: boxing\"");
        assertHas(out, "Gamemode boxing deleted.");
        assertLacks(run("alice /zduels list"), "boxing");
        assertHas(run("alice /zduels delete sumo"), "Gamemode sumo deleted.");
        assertHas(run("alice /zduels delete sumo"), "That gamemode doesn't exist!");
        // 22 gamemodes take a sixth row.
        for (int i = 1; i <= 22; i++) run("alice left 0 64 0", "alice right 2 64 2", "alice /zduels create g" + i, "wait 0.05");
        // Slots 10-16, 19-25 and 28-34 hold 21 entries, so the 22nd gamemode lands in slot 37,
        // shown upper-cased with a G.
        assertHas(run("alice /zduels", "alice click 11"), "  37: G");
    }

    @Test
    void arenasByCommandsAndScreens() throws Exception {
        run("join alice op", "alice /zduels wand", "alice left 5 60 5", "alice right 25 70 15");
        // The arena name Pit is stored lower-cased, so the repeat with pit is caught as a
        // duplicate.
        assertHas(run("alice /zduels arena create Pit"), "Arena pit created successfully!");
        assertHas(run("alice /zduels arena create pit"), "Arena pit already exists!");
        // A new arena is Not Ready. Once it has both spawns, a region and a gamemode, it is listed
        // as Available.
        assertHas(run("alice /zduels arena list"), "▪ pit ● Not Ready");
        run("alice tp 10 64 10", "alice /zduels arena setspawn pit 1", "alice tp 20 64 10",
                "alice /zduels arena setspawn pit 2", "alice /zduels arena setregion pit",
                "alice /zduels arena addgamemode pit sumo");
        assertTrue(Files.readString(file("arenas.yml")).contains("- sumo"));
        assertHas(run("alice /zduels arena list"), "▪ pit ● Available");
        // Disabling the arena and removing its only gamemode drops it back to Not Ready and strips
        // sumo from arenas.yml.
        run("alice /zduels arena disable pit", "alice /zduels arena removegamemode pit sumo");
        assertHas(run("alice /zduels arena list"), "▪ pit ● Not Ready");
        assertFalse(Files.readString(file("arenas.yml")).contains("sumo"));

        // Slot 10 opens the arena's config view, and slot 29 asks for a gamemode name in chat,
        // which is stored lower-cased as boxing.
        List<String> out = run("alice /zduels arena enable pit", "alice /zduels arena", "alice click 10",
                "alice click 29", "alice chat Boxing", "wait 0.05");
        assertHas(out, "10: PIT (GRASS_BLOCK)");
        assertHas(out, "13: ✓ Reset Region (LIME_DYE)");
        assertHas(out, "Gamemode boxing added to pit!");
        // Slot 31 in the config view toggles the arena's enabled state.
        assertHas(run("alice click 31"), "31: ✖ Disabled (RED_DYE)");
        out = run("alice click 36", "alice click 10 shift_right", "alice click 11");
        // A disabled arena is listed with a GRAY_DYE icon.
        assertHas(out, "10: PIT (GRAY_DYE)");
        assertHas(out, "Arena pit deleted.");
        assertHas(run("alice /zduels arena delete pit"), "Arena pit doesn't exist!");
        for (int i = 1; i <= 22; i++) run("alice /zduels arena create a" + i);
        // As with gamemodes, the 22nd arena lands in slot 37 and is shown upper-cased.
        assertHas(run("alice /zduels arena"), "  37: A");
    }

    @Test
    void configViewAfterArenaMadeByChatActsOnTheNewArena() {
        // The config view is first opened for old. The arena made through chat must take its
        // place, so slot 11 sets spawn 1 for new at 7 64 7.
        run("join alice op", "alice /zduels arena create old", "alice /zduels arena", "alice click 10",
                "alice /zduels arena", "alice click 40", "alice chat New", "wait 0.05", "alice tp 7 64 7");
        List<String> out = run("alice click 11");
        assertHas(out, "Spawn 1 set for new!");
        assertHas(out, "11: ✓ Spawn Point 1 (LIME_CONCRETE)");
    }

    @Test
    void kitsByCommandsAndScreens() {
        // Kits are taken from the creator's inventory, here a single diamond sword.
        run("join alice op", "alice give diamond_sword");
        assertHas(run("alice /zduels kit create archer"), "Kit archer created from your inventory!");
        assertHas(run("alice /zduels kit create archer"), "Kit archer already exists!");
        assertHas(run("alice /zduels kit list"), "▪ archer ● Enabled");
        // Kit names keep their case in messages, and the list entry's icon is the first stored
        // item.
        List<String> out = run("alice /zduels kit", "alice click 10", "alice click 10 right");
        assertHas(out, "10: archer (DIAMOND_SWORD)");
        assertHas(out, "Kit: archer");
        // The clicks on slot 10 leave archer disabled in the list.
        assertHas(run("alice /zduels kit list"), "▪ archer ● Disabled");
        assertHas(run("alice /zduels kit", "alice click 40", "alice chat Tank", "wait 0.05"), "Kit Tank created from your inventory!");
        // Tank sits in slot 11 after archer, and a shift-right click plus the confirm deletes it.
        assertHas(run("alice /zduels kit", "alice click 11 shift_right", "alice click 11"), "Kit Tank deleted.");
        assertHas(run("alice /zduels kit delete archer"), "Kit archer deleted.");
        assertHas(run("alice /zduels kit delete archer"), "Kit archer doesn't exist!");
        for (int i = 1; i <= 22; i++) run("alice /zduels kit create k" + i);
        // Kit names are not upper-cased, so the 22nd kit at slot 37 starts with k.
        assertHas(run("alice /zduels kit"), "  37: k");
    }

    @Test
    void kitComesBackWholeAfterARestart() throws Exception {
        // Sumo gets both legacy locations so a duel can start without an arena.
        run("join alice op", "alice /zduels wand", "alice left 0 64 0", "alice right 1 64 1", "alice /zduels create sumo",
                "wait 0.05", "alice /zduels locationset sumo 1", "alice /zduels locationset sumo 2");
        ItemStack blade = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = blade.getItemMeta();
        // The display name and enchantment make the stored stack differ from a plain sword, so the
        // restart must carry the item meta.
        meta.setDisplayName("§bBlade");
        meta.addEnchant(Enchantment.UNBREAKING, 3, true);
        blade.setItemMeta(meta);
        Bukkit.getPlayer("alice").getInventory().setItem(1, blade);
        // The storage contents, read before the kit is created, are the expected kit.
        ItemStack[] kit = Bukkit.getPlayer("alice").getInventory().getStorageContents();
        run("alice /zduels kit create default");
        server.stop();
        // A new server over the same folder makes the plugin load the kit from disk rather than
        // from memory.
        server = new StandInServer(dir.toFile(), null);
        server.loadPlugin(new File("target/classes"));
        // The kit system is off in the written config.yml and must be switched on for the duel to
        // hand out kits.
        setConfig("config.yml", "enabled: false", "enabled: true");
        assertHas(run("join alice", "join bob", "alice /duel bob sumo", "bob /duel accept"), "Duel starting!");
        // Bob, the accepting player, must receive exactly the saved contents, with the name and
        // enchantment included.
        assertArrayEquals(kit, Bukkit.getPlayer("bob").getInventory().getStorageContents());
    }

    @Test
    void rulesViewTogglesRulesGloballyAndPerGamemode() {
        run("join alice op", "alice /zduels wand", "alice left 0 64 0", "alice right 1 64 1", "alice /zduels create sumo", "wait 0.05");
        // Slot 13 on the global screen toggles Player Blocks. Slot 15 on the sumo screen toggles
        // Arena Boundaries for sumo alone.
        List<String> out = run("alice /zduels rules", "alice click 13");
        assertHas(out, "[alice] opens \"⚙ Global Rules\"");
        assertHas(out, "13: Player Blocks (BOOK)");
        out = run("alice /zduels rules sumo", "alice click 15");
        assertHas(out, "[alice] opens \"⚙ Rules: sumo\"");
        assertHas(out, "15: Arena Boundaries (BOOK)");
        assertHas(run("alice /zduels rules nope"), "That gamemode doesn't exist!");
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // too. The global out-of-arena rule stays on while sumo's own copy is off.
        YamlConfiguration rules = YamlConfiguration.loadConfiguration(file("rules.yml").toFile());
        assertFalse(rules.getBoolean("rules.player-blocks.enabled", true));
        assertTrue(rules.getBoolean("rules.out-of-arena.enabled", false));
        assertFalse(rules.getBoolean("gamemodes.sumo.rules.out-of-arena.enabled", true));
    }

    @Test
    void blockBoundaryAndResetRulesHoldInADuel() throws Exception {
        setUpArena("sumo");
        // A zero return delay sends players back straight after the duel.
        setConfig("config.yml", "return-to-spawn: 30", "return-to-spawn: 0");
        // Dave joins outside the duel so he can change the arena while carol and bob fight.
        run("join dave", "bob /duel carol sumo", "carol /duel accept");
        // Placing a block inside the arena prints nothing for carol, so it is allowed.
        assertLacks(run("carol place 2 64 2 stone"), "[carol]");
        assertHas(run("bob break 2 64 2"), "You can only break your own blocks!");
        assertHas(run("carol break 1 64 1"), "You can't break arena blocks!");
        // A player may break her own placed block, which leaves air.
        assertEquals(List.of("[world] 2 64 2: AIR"), run("carol break 2 64 2", "block 2 64 2"));
        List<String> out = run("carol move 20 64 20");
        // Leaving the arena region sends carol, the accepter, back to her spawn at 4 64 4.
        assertHas(out, "[carol] teleported to 4 64 4");
        assertHas(out, "[carol] ▎ ✖ You can't leave the arena!");

        // Dave, who is outside the duel, breaks the arena stone. Slot 13 on sumo's rules screen
        // then turns player blocks off for sumo.
        run("carol place 2 64 3 stone", "dave break 1 64 1", "alice /zduels rules sumo", "alice click 13");
        out = run("carol place 3 64 3 stone", "carol break 2 64 3", "carol bucket empty 3 64 2", "carol bucket fill 3 64 2", "block 3 64 3");
        assertHas(out, "Block placing is disabled during duels.");
        assertHas(out, "Block breaking is disabled during duels.");
        assertHas(out, "Liquids are disabled during duels.");
        assertHas(out, "Liquid collection is disabled during duels.");
        assertHas(out, "[world] 3 64 3: AIR");
        // Carol's death ends the duel, and the reset removes her placed block and puts the broken
        // arena stone back.
        out = run("carol die", "wait 0.1", "block 2 64 3", "block 1 64 1");
        assertHas(out, "[world] 2 64 3: AIR");
        assertHas(out, "[world] 1 64 1: STONE");
    }

    @Test
    void disabledBusyOrSpawnlessArenasAreNotHandedOut() {
        run("join alice op", "join bob", "join carol", "join dave", "join erin", "alice /zduels wand", "alice left 0 64 0",
                "alice right 4 64 4", "alice /zduels create sumo", "wait 0.05", "alice /zduels arena create half",
                "alice /zduels arena setspawn half 1", "alice /zduels arena addgamemode half sumo");
        // Half has only spawn 1 and sumo has no legacy locations, so there is no arena to hand
        // out.
        assertHas(run("bob /duel carol sumo"), "No free arena for sumo!");
        run("alice /zduels arena create pit", "alice /zduels arena setspawn pit 1", "alice /zduels arena setspawn pit 2",
                "alice /zduels arena addgamemode pit sumo", "alice /zduels arena disable pit");
        // Pit is complete but disabled, so it is skipped as well.
        assertHas(run("bob /duel carol sumo"), "No free arena for sumo!");
        assertHas(run("alice /zduels arena enable pit", "bob /duel carol sumo", "carol /duel accept"), "Duel starting!");
        // Pit is now busy with bob and carol, and half still lacks spawn 2, which leaves none for
        // dave.
        assertHas(run("dave /duel erin sumo"), "No free arena for sumo!");
    }

    @Test
    void gamemodeAndKitNamesMatchIgnoringCase() {
        setUpArena("Sumo");
        // Bob, the challenger, takes spawn 1, and carol, who accepted, takes spawn 2.
        List<String> out = run("bob /duel carol Sumo", "carol /duel accept");
        assertHas(out, "[bob] teleported to 0 64 0");
        assertHas(out, "[carol] teleported to 4 64 4");
        // The gamemode screens show SUMO and act on Sumo.
        assertHas(run("alice /zduels", "alice click 11", "alice click 10 shift_right", "alice click 11"), "Gamemode Sumo deleted.");
        assertLacks(run("alice /zduels list"), "Sumo");
        // Disabling by tank finds the kit Tank, whose stored name keeps its capital.
        run("alice /zduels kit create Tank", "alice /zduels kit disable tank");
        assertHas(run("alice /zduels kit list"), "▪ Tank ● Disabled");
    }
}
