/*
 * Plays whole duels between alice and bob and checks teleports, chat, titles and inventories at
 * each step. setUp gives sumo both an arena and legacy locations at different points, and parks
 * the players at 30 and 40. Each teleport line therefore shows which spawn was used and where
 * players were sent back. kitsOn turns the kit system on and makes two kits from other ops'
 * inventories, and inv builds the expected inventory listing.
 */
package me.lannovia.zenoduels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DuelTest extends ServerTest {

    /** Gamemode sumo with arena pit (spawns 5 and 15) and legacy locations (6 and 16); alice at 30, bob at 40. */
    private void setUp() {
        // The wait after create lets the gamemode finish saving before the arena commands name it.
        run("join op op", "op /zduels wand", "op left 0 63 0", "op right 3 63 3", "op /zduels create sumo", "wait 0.1",
                "op tp 5 64 5", "op /zduels arena create pit", "op /zduels arena setspawn pit 1", "op tp 15 64 15",
                "op /zduels arena setspawn pit 2", "op /zduels arena addgamemode pit sumo",
                "op tp 6 64 6", "op /zduels locationset sumo 1", "op tp 16 64 16", "op /zduels locationset sumo 2",
                "join alice", "join bob", "alice tp 30 64 30", "bob tp 40 64 40");
    }

    /** Kit system on, kit default (an iron sword) and kit archer (a bow). */
    private void kitsOn() throws Exception {
        setConfig("config.yml", "enabled: false", "enabled: true");
        // Each kit is copied from its creator's inventory, so default holds only an iron sword and
        // archer only a bow.
        run("join k1 op", "k1 give iron_sword", "k1 /zduels kit create default",
                "join k2 op", "k2 give bow", "k2 /zduels kit create archer");
    }

    private List<String> inv(String name, String... items) {
        // Matches the output of the inv action: a header line, then each slot as two spaces, its
        // index and the item text.
        List<String> lines = new ArrayList<>(List.of("[" + name + "] inventory:"));
        for (int i = 0; i < items.length; i++) lines.add("  " + i + ": " + items[i]);
        return lines;
    }

    @Test
    void acceptTeleportsToTheArenaOrWhenItIsTakenToTheLegacyLocationsWithTheKit() throws Exception {
        setUp();
        kitsOn();
        // Alice picks nothing from the kit menu, so her dirt must be replaced by the default kit.
        List<String> out = run("alice give dirt", "alice /duel bob sumo");
        assertHas(out, "[alice] ▎ ✦ Duel request sent to bob (sumo, 1 rounds)");
        assertHas(out, "[bob] ▎ ⚔ alice challenges you to a sumo duel! [ACCEPT] [DENY] [click: /duel accept alice] [click: /duel deny alice]");
        out = run("bob /duel accept alice");
        assertHas(out, "[alice] ▎ ⚔ Duel starting! sumo - 5 minutes");
        assertHas(out, "[alice] teleported to 5 64 5");
        assertHas(out, "[bob] teleported to 15 64 15");
        assertEquals(inv("alice", "IRON_SWORD (IRON_SWORD) x1"), run("alice inv"));
        // A second accept after the duel starts prints nothing, because the request is gone.
        assertEquals(List.of(), run("bob /duel accept alice"));

        run("join carol", "join dave", "carol /duel dave sumo");
        // Pit is taken, so carol and dave fall back to sumo's legacy locations 6 and 16.
        out = run("dave /duel accept");
        assertHas(out, "[carol] teleported to 6 64 6");
        assertHas(out, "[dave] teleported to 16 64 16");
    }

    @Test
    void denyTellsBothSidesAndDropsTheRequest() {
        setUp();
        run("alice /duel bob sumo");
        List<String> out = run("bob /duel deny alice");
        assertHas(out, "[alice] ▎ ✖ Your duel request was cancelled.");
        assertHas(out, "[bob] ▎ ✖ You denied the duel request.");
        // After a deny, accepting the same request prints nothing.
        assertEquals(List.of(), run("bob /duel accept alice"));
    }

    @Test
    void deathEndsTheDuelAndReturnsBothWithTheirOwnInventories() throws Exception {
        setUp();
        kitsOn();
        // A one-second return delay shows the waiting message before any teleport.
        setConfig("config.yml", "return-to-spawn: 30", "return-to-spawn: 1");
        run("alice give dirt 2", "bob give stone 3", "alice /duel bob sumo", "bob /duel accept");
        List<String> out = run("bob die", "wait 0.05");
        assertHas(out, "[alice] ▎ ✦ You won the duel!");
        assertHas(out, "[bob] ▎ ✖ You lost the duel.");
        assertHas(out, "[alice] title: VICTORY! / You won the duel!");
        assertHas(out, "[bob] title: DEFEAT! / You lost the duel!");
        assertHas(out, "[alice] ▎ Returning in 1s...");
        assertLacks(out, "[alice] teleported");
        out = run("wait 1");
        // Players return to where they stood before the duel, with their own items instead of the
        // kit.
        assertHas(out, "[alice] teleported to 30 64 30");
        assertHas(out, "[bob] teleported to 40 64 40");
        assertEquals(inv("alice", "DIRT (DIRT) x2"), run("alice inv"));
        assertEquals(inv("bob", "STONE (STONE) x3"), run("bob inv"));
        // The arena is freed for the next duel.
        assertHas(run("op /zduels arena list"), "pit ● Available");
    }

    @Test
    void matchGoesRoundByRoundToItsWinnerOrATie() throws Exception {
        setUp();
        setConfig("config.yml", "return-to-spawn: 30", "return-to-spawn: 0");
        // With no pause between rounds and no return delay, the rounds fit inside short waits.
        setConfig("config.yml", "between-rounds: 10", "between-rounds: 0");
        run("alice give dirt", "alice /duel bob sumo 3", "bob /duel accept");
        // A death between rounds counts for nothing.
        List<String> out = run("alice die", "alice inv", "bob die", "wait 0.05");
        assertHas(out, "[alice] ▎ ⚔ bob won round 1/3 (0-1)");
        // The two lines are one round result sent to both players. Bob's death before round 2
        // began added no round.
        assertEquals(2, out.stream().filter(line -> line.contains("won round")).count());
        // Between rounds alice still holds her dirt.
        assertHas(out, "  0: DIRT (DIRT) x1");
        assertHas(out, "[bob] ▎ ⚔ Round 2/3 has started! (0-1)");
        assertHas(out, "[alice] teleported to 5 64 5");
        out = run("bob die", "wait 0.05", "bob die");
        // Bob's deaths in rounds 2 and 3 give alice a 2-1 lead, which ends the match after its
        // last round.
        assertHas(out, "[bob] ▎ ⚔ alice won round 3/3 (2-1)");
        assertHas(out, "[bob] ▎ ⚔ alice won the match (2-1)");
        assertHas(out, "[alice] title: MATCH WON! / Final Score: 2-1");
        assertHas(out, "[bob] title: MATCH LOST! / Final Score: 2-1");
        assertHas(run("wait 0.05"), "[alice] teleported to 30 64 30");

        // A two-round match in which each player wins one round ends as a 1-1 tie.
        run("alice /duel bob sumo 2", "bob /duel accept", "alice die", "wait 0.05");
        out = run("bob die");
        assertHas(out, "[alice] ▎ ⚔ The match ended in a tie!");
        assertHas(out, "[bob] title: MATCH TIE! / Final Score: 1-1");
    }

    @Test
    void timeUpDrawsEveryRoundOfAMatch() throws Exception {
        setUp();
        // A zero-minute timer ends each round as soon as it starts, so both rounds draw at 0-0
        // within one short wait.
        setConfig("config.yml", "timer-minutes: 5", "timer-minutes: 0");
        setConfig("config.yml", "between-rounds: 10", "between-rounds: 0");
        run("alice /duel bob sumo 2", "bob /duel accept");
        List<String> out = run("wait 0.2");
        assertHas(out, "[alice] ▎ ⏳ Round 1/2 is a draw (0-0)");
        assertHas(out, "[alice] ▎ ⏳ Round 2/2 is a draw (0-0)");
        assertHas(out, "[bob] ▎ ⚔ The match ended in a tie!");
    }

    @Test
    void timeLimitCountsFromArrival() throws Exception {
        setUp();
        setConfig("config.yml", "timer-minutes: 5", "timer-minutes: 1");
        run("alice /duel bob sumo");
        // A five-second real pause comes before the accept. The time-up must still arrive only
        // after the 57 and 4 seconds of waits that follow the accept.
        Thread.sleep(5000);
        run("bob /duel accept");
        List<String> out = run("wait 57");
        // The warnings at 30 and 10 seconds left both come within the 57-second wait.
        assertHas(out, "[alice] ▎ ⏳ 30 seconds left!");
        assertHas(out, "[bob] ▎ ⏳ 10 seconds left!");
        assertLacks(out, "Time is up");
        out = run("wait 4");
        assertHas(out, "[bob] ▎ ⏳ Time is up! The duel ended in a draw.");
        assertHas(out, "[alice] title: DRAW! / Time limit reached!");
        assertHas(out, "[alice] teleported to 30 64 30");
    }

    @Test
    void leavingCancelsTheRequestOrLosesTheDuel() throws Exception {
        setUp();
        kitsOn();
        run("alice /duel bob sumo");
        // Quitting while a request is pending cancels it for the challenger.
        assertHas(run("bob quit"), "[alice] ▎ ✖ Your duel request was cancelled.");
        assertHas(run("join bob", "bob give stone", "alice give dirt", "alice /duel bob sumo"), "Duel request sent to bob");
        run("bob /duel accept");
        Player bob = Bukkit.getPlayer("bob");
        List<String> out = run("bob quit");
        assertHas(out, "[alice] ▎ ✦ You won the duel!");
        // Quitting mid-duel loses it; the winner is returned and the arena freed.
        assertHas(out, "[alice] title: VICTORY! / Opponent disconnected!");
        assertHas(out, "[alice] teleported to 30 64 30");
        assertEquals(inv("alice", "DIRT (DIRT) x1"), run("alice inv"));
        assertHas(run("op /zduels arena list"), "pit ● Available");
        // The stand-in keeps no player data over a rejoin, so the quitter's inventory is read before it is gone.
        assertEquals(Material.STONE, bob.getInventory().getItem(0).getType());
        // Without an arena, the gamemode's reset area is put back.
        run("op /zduels arena disable pit", "join carol", "join dave", "carol /duel dave sumo", "dave /duel accept",
                "dave place 1 63 1 stone", "dave quit");
        // Dave's stone inside the reset area 0 63 0..3 63 3 is gone once his quit ends the duel.
        assertEquals(List.of("[world] 1 63 1: AIR"), run("block 1 63 1"));
    }

    @Test
    void challengerPicksTheKitOnceAndOtherwiseGetsTheDefault() throws Exception {
        setUp();
        kitsOn();
        setConfig("config.yml", "return-to-spawn: 30", "return-to-spawn: 0");
        List<String> out = run("alice /duel bob sumo");
        // With kits on, a challenge opens the kit menu, where archer sits in slot 11.
        assertHas(out, "[alice] opens \"🎒 Select a Kit\"");
        assertHas(out, "  11: archer (BOW)");
        assertHas(run("alice click 11"), "[alice] ▎ ✦ Kit archer selected for your next duel!");
        run("bob /duel accept");
        // Bob, the accepter, receives the chosen archer kit.
        assertEquals(inv("bob", "BOW (BOW) x1"), run("bob inv"));
        run("alice die", "wait 0.05", "alice /duel bob sumo", "bob /duel accept");
        // The choice lasts one duel; the next duel hands out the default iron sword.
        assertEquals(inv("bob", "IRON_SWORD (IRON_SWORD) x1"), run("bob inv"));
        // Eight kits take a second row.
        for (int i = 1; i <= 6; i++) run("k2 /zduels kit create k" + i);
        // Eight kits fill slots 10-16 and spill into slot 19, where the last one, k6, appears.
        assertHas(run("join carol", "join dave", "carol /duel dave sumo"), "  19: k6 (BOW)");
    }
}
