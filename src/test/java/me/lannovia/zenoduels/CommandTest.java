/*
 * Checks the duel and admin commands from the chat side: the order of argument checks in /duel,
 * tab completion, the block on commands during a duel, and the reload, help and permission
 * replies. Sumo is set up with legacy spawns only, so duels on it run without an arena.
 */
package me.lannovia.zenoduels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    /** An op alice, players bob and carol, and a gamemode sumo whose legacy spawns are set. */
    private void setUpSumo() {
        // Both legacy locations are set where alice stands, so a duel on sumo can start without an
        // arena.
        run("join alice op", "join bob", "join carol", "alice /zduels wand", "alice left 0 63 0",
                "alice right 3 63 3", "alice /zduels create sumo", "wait 0.05",
                "alice /zduels locationset sumo 1", "alice /zduels locationset sumo 2");
    }

    @Test
    void duelChecksAnswerEachMistake() {
        run("join alice op", "join bob", "join carol");
        assertHas(run("alice /duel"), "/duel <player> <gamemode> » Challenge");
        // Rounds are checked before the player and gamemode, since bob exists here but sumo does
        // not. Both 0 and 21 fall outside 1 to 20.
        assertHas(run("alice /duel bob sumo 0"), "Rounds must be between 1 and 20!");
        assertHas(run("alice /duel bob sumo 21"), "Rounds must be between 1 and 20!");
        assertHas(run("alice /duel bob sumo x"), "Rounds must be a number!");
        // The player lookup comes before the self-duel and gamemode checks.
        assertHas(run("alice /duel nobody sumo"), "Player nobody not found!");
        assertHas(run("alice /duel alice sumo"), "You can't duel yourself!");
        assertHas(run("alice /duel bob sumo"), "That gamemode doesn't exist!");
        run("alice /zduels wand", "alice left 0 63 0", "alice right 3 63 3", "alice /zduels create sumo", "wait 0.05");
        assertHas(run("alice /duel bob sumo"), "No free arena for sumo!");

        run("alice /zduels arena create pit", "alice /zduels arena setspawn pit 1",
                "alice /zduels arena setspawn pit 2", "alice /zduels arena addgamemode pit sumo");
        assertHas(run("alice /duel bob sumo"), "Duel request sent to bob");
        // A pending request makes its target busy both ways: carol cannot challenge bob, and bob
        // cannot challenge carol.
        assertHas(run("carol /duel bob sumo"), "bob is already in a duel!");
        assertHas(run("bob /duel carol sumo"), "You are already in a duel!");
        // The arena is gone by the time bob accepts, and the gamemode has no locations.
        run("alice /zduels arena disable pit");
        // With pit disabled and no legacy locations, accept finds nowhere to send the players and
        // tells both of them.
        List<String> out = run("bob /duel accept");
        assertHas(out, "[alice] ▎ ✖ No spawn locations set for sumo!");
        assertHas(out, "[bob] ▎ ✖ No spawn locations set for sumo!");
    }

    @Test
    void tabCompletesPlayersGamemodesRoundsAndSubcommands() {
        setUpSumo();
        run("alice /zduels arena create pit");
        // The first argument offers the other online players plus accept and deny.
        assertEquals(List.of("[alice] tab: bob, carol, accept, deny"), run("alice tab /duel "));
        // Prefixes match ignoring case, so S finds sumo and P finds pit.
        assertEquals(List.of("[alice] tab: sumo"), run("alice tab /duel bob S"));
        // The rounds argument suggests 1, 3, 5 and 10 rather than every value from 1 to 20.
        assertEquals(List.of("[alice] tab: 1, 3, 5, 10"), run("alice tab /duel bob sumo "));
        assertEquals(List.of("[alice] tab: setspawn, setregion"), run("alice tab /zduels arena s"));
        assertEquals(List.of("[alice] tab: pit"), run("alice tab /zduels arena enable P"));
        assertEquals(List.of("[alice] tab: 1, 2"), run("alice tab /zduels arena setspawn pit "));
        assertEquals(List.of("[alice] tab: sumo"), run("alice tab /zduels arena addgamemode pit "));
        assertEquals(List.of("[alice] tab: rules, reload"), run("alice tab /zduels r"));
    }

    @Test
    void commandsAreBlockedDuringAnActiveDuelButAcceptAndDeny() {
        setUpSumo();
        run("alice /duel bob sumo");
        // A pending target may still use commands, and accept.
        assertHas(run("bob /duel"), "/duel <player> <gamemode> » Challenge");
        // Sumo has no arena, so the accept teleports both players to the legacy locations.
        assertHas(run("bob /duel accept"), "[bob] teleported to");
        // Once the duel is running, both duelists are blocked from other commands, but deny still
        // passes.
        assertHas(run("bob /duel carol sumo"), "[bob] ▎ ✖ Commands are disabled during duels!");
        assertHas(run("alice /zduels list"), "[alice] ▎ ✖ Commands are disabled during duels!");
        assertLacks(run("bob /duel deny"), "Commands are disabled");
        // Carol, a non-op outside the duel, gets the permission reply instead.
        assertHas(run("carol /zduels list"), "[carol] ▎ ✖ You don't have permission!");
    }

    @Test
    void reloadAboutHelpAndNoPermission() throws Exception {
        run("join alice op", "join bob");
        assertHas(run("alice /zduels about"), "[alice]   ▪ Author: ExampleDev");
        // An unknown subcommand and /zduels from the console both print the help list.
        assertHas(run("alice /zduels nonsense"), "[alice]   /zduels rules [gm] » Rules GUI");
        assertHas(run("console /zduels"), "[console]   /zduels about » Plugin info");
        assertHas(run("bob /zduels about"), "[bob] ▎ ✖ You don't have permission!");

        // Reload re-reads messages.yml and rules.yml.
        Path messages = dir.resolve("plugins/ZenoDuels/messages.yml");
        // The messages.yml edit takes effect only with the reload that setConfig runs next.
        Files.writeString(messages, Files.readString(messages).replace("have permission!", "have the rights!"));
        setConfig("rules.yml", "  reset-arena:\n    enabled: true", "  reset-arena:\n    enabled: false");
        assertHas(run("bob /zduels"), "[bob] ▎ ✖ You don't have the rights!");
        // After the rules.yml change is reloaded, the rules screen shows Arena Reset at slot 11.
        assertHas(run("alice /zduels rules"), "  11: Arena Reset (BOOK)");
        assertHas(run("alice /zduels reload"), "[alice] ▎ ⇳ Plugin reloaded successfully!");
    }
}
