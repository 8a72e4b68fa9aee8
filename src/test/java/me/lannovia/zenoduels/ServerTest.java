package me.lannovia.zenoduels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin in the server stand-in, in a fresh folder for each test, and drives it with
 * the stand-in's console actions.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    StandInServer server;

    @BeforeEach
    void startServer() {
        server = new StandInServer(dir.toFile(), null);
        server.loadPlugin(new File("target/classes"));
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Runs the actions in order and returns every line they printed. */
    List<String> run(String... actions) {
        List<String> out = new ArrayList<>();
        for (String action : actions) {
            out.addAll(server.run(action));
        }
        return out;
    }

    /** Replaces a line of a yml file in the plugin folder, then reloads the plugin. */
    void setConfig(String file, String oldLine, String newLine) throws Exception {
        Path path = dir.resolve("plugins/ZenoDuels/" + file);
        String text = Files.readString(path);
        assertTrue(text.contains(oldLine), oldLine);
        Files.writeString(path, text.replace(oldLine, newLine));
        run("console /zduels reload");
    }

    static void assertHas(List<String> out, String expected) {
        assertTrue(out.stream().anyMatch(line -> line.contains(expected)),
                "no line contains \"" + expected + "\" in:\n" + String.join("\n", out));
    }

    static void assertLacks(List<String> out, String unexpected) {
        assertTrue(out.stream().noneMatch(line -> line.contains(unexpected)),
                "a line contains \"" + unexpected + "\" in:\n" + String.join("\n", out));
    }
}
