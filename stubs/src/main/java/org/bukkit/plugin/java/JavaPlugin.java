// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    /**
     * Bukkit throws unless a plugin class loader created this; here any construction simply takes
     * the most recently created StandInServer.
     */
    private final StandInServer server = StandInServer.loading();
    private final File dataFolder = server.dataFolder;
    private final URLClassLoader loader = server.pluginLoader;
    private final Logger logger = server.pluginLogger;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server getServer() { return server; }

    public final File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.command(name);
        // Bukkit also retries under the plugin-name-prefixed alias; this looks up the bare name
        // only.
        return command != null && command.getPlugin() == this ? command : null;
    }

    public InputStream getResource(String filename) {
        try {
            URL url = loader.findResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            out.getParentFile().mkdirs();
            if (replace || !out.exists()) Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }
}
