/*
 * Starts the plugin and checks that enabling creates its files and answers commands and wand
 * clicks, then stops the server mid-duel. The stop must wind up the duel, sending alice back to 9
 * 64 9, where she stood when she challenged, and print the disable message.
 */
package me.lannovia.zenoduels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablesWithItsFilesCommandsAndListenersAndDisablesWindingUpDuels() {
        // Each data file and the SQLite database exist before any command runs.
        for (String file : List.of("config.yml", "messages.yml", "gamemodes.yml", "rules.yml", "database.db")) {
            assertTrue(dir.resolve("plugins/ZenoDuels/" + file).toFile().exists(), file);
        }
        assertHas(run("console /zduels list"), "[console] ▎ ⚔ Available Gamemodes:");
        run("join alice op", "join bob", "alice /zduels wand");
        assertHas(run("alice left 0 63 0"), "[alice] ▎ ✦ Position 1 set to 0, 63, 0!");
        run("alice right 3 63 3", "alice /zduels create sumo", "wait 0.05", "alice tp 1 64 1",
                "alice /zduels locationset sumo 1", "alice /zduels locationset sumo 2", "alice tp 9 64 9",
                "alice /duel bob sumo", "bob /duel accept");
        // stop returns the lines printed while shutting down, including those from the duel's
        // wind-up.
        List<String> out = server.stop();
        assertHas(out, "[alice] teleported to 9 64 9");
        assertHas(out, "[ZenoDuels] ⚔ ZenoDuels has been disabled! ⚔");
    }
}
