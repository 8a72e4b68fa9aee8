package me.lannovia.zenoduels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablesWithItsFilesCommandsAndListenersAndDisablesCleanly() {
        for (String file : List.of("config.yml", "messages.yml", "gamemodes.yml", "rules.yml", "database.db")) {
            assertTrue(dir.resolve("plugins/ZenoDuels/" + file).toFile().exists(), file);
        }
        assertHas(run("console /zduels list"), "[console] ▎ ⚔ Available Gamemodes:");
        assertHas(run("join alice op", "alice /zduels wand", "alice left 1 2 3"), "[alice] ▎ ✦ Position 1 set to 1, 2, 3!");
        assertHas(server.stop(), "[ZenoDuels] ⚔ ZenoDuels has been disabled! ⚔");
    }
}
