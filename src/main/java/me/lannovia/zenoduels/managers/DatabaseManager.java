/*
 * Opens one SQLite connection to database.db in the data folder. It creates three tables if
 * absent: reset_area, with a single row of two corners; arena_blocks, one row per block position;
 * and player_blocks, the same key plus the placer's UUID. Public methods lock on the manager, so
 * calls from different threads take turns on the shared connection. The single-block queries bind
 * their parameters through prepare and run through exists or update. Each SQLException is logged
 * and becomes null, false or no change instead of being thrown.
 */
package me.lannovia.zenoduels.managers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import me.lannovia.zenoduels.ZenoDuels;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * SQLite store in the data folder: the legacy reset area, the blocks that make up the saved arenas
 * and the blocks players placed during duels. Methods are synchronized because the arena blocks are
 * saved off the main thread.
 */
public class DatabaseManager {

    private final ZenoDuels plugin;
    private Connection connection;

    public DatabaseManager(ZenoDuels plugin) {
        this.plugin = plugin;
        try {
            // Loads the SQLite JDBC driver class so DriverManager can serve the "jdbc:sqlite:"
            // URL.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:"
                    + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS reset_area (id INTEGER PRIMARY KEY, "
                        + "world TEXT, x1 INTEGER, y1 INTEGER, z1 INTEGER, x2 INTEGER, y2 INTEGER, z2 INTEGER)");
                // The key over world and coordinates lets each position appear once, which the
                // batch's INSERT OR IGNORE relies on to skip repeats.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS arena_blocks (world TEXT, x INTEGER, "
                        + "y INTEGER, z INTEGER, PRIMARY KEY (world, x, y, z))");
                // With the same key, one position has at most one recorded placer, and INSERT OR
                // REPLACE hands it to the newest.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_blocks (world TEXT, x INTEGER, "
                        + "y INTEGER, z INTEGER, uuid TEXT, PRIMARY KEY (world, x, y, z))");
            }
        } catch (ClassNotFoundException | SQLException e) {
            plugin.getLogger().severe("Could not open the database: " + e.getMessage());
        }
    }

    /**
     * Keeps the one legacy reset area, replacing the earlier one.
     */
    public synchronized void saveResetArea(Location pos1, Location pos2) {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT OR REPLACE INTO reset_area VALUES (1, ?, ?, ?, ?, ?, ?, ?)")) {
            // Only pos1's world is stored, and getResetArea puts both corners in it.
            statement.setString(1, pos1.getWorld().getName());
            statement.setInt(2, pos1.getBlockX());
            statement.setInt(3, pos1.getBlockY());
            statement.setInt(4, pos1.getBlockZ());
            statement.setInt(5, pos2.getBlockX());
            statement.setInt(6, pos2.getBlockY());
            statement.setInt(7, pos2.getBlockZ());
            statement.executeUpdate();
        } catch (SQLException e) {
            logError(e);
        }
    }

    /**
     * The legacy reset area's two corners, or null when none is saved.
     */
    public synchronized Location[] getResetArea() {
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM reset_area WHERE id = 1");
             ResultSet result = statement.executeQuery()) {
            if (!result.next()) return null;
            // Bukkit.getWorld returns null for a world that isn't loaded, which leaves both
            // locations without a world.
            World world = Bukkit.getWorld(result.getString("world"));
            // Corners come back as whole block positions, e.g. one saved at x 10.7 reads back as
            // 10.0.
            return new Location[] {
                new Location(world, result.getInt("x1"), result.getInt("y1"), result.getInt("z1")),
                new Location(world, result.getInt("x2"), result.getInt("y2"), result.getInt("z2"))
            };
        } catch (SQLException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Records every solid block of the box as an arena block, in one transaction.
     */
    public synchronized void saveArenaBlocksBatch(World world, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT OR IGNORE INTO arena_blocks VALUES (?, ?, ?, ?)")) {
            // With auto-commit off, every row added below is committed together at the commit
            // call.
            connection.setAutoCommit(false);
            // Bounds are inclusive and expected as min then max. For example, minX 0 and maxX 9
            // cover 10 columns, and a box with min above max adds nothing.
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        // Air is skipped, so a 10×10×10 box holding only a one-block-thick floor
                        // adds 100 rows, not 1000.
                        if (world.getBlockAt(x, y, z).getType().isAir()) continue;
                        statement.setString(1, world.getName());
                        statement.setInt(2, x);
                        statement.setInt(3, y);
                        statement.setInt(4, z);
                        statement.addBatch();
                    }
                }
            }
            statement.executeBatch();
            connection.commit();
        } catch (SQLException e) {
            logError(e);
        } finally {
            try {
                // Restored in finally, even after an error, so later single-row updates commit
                // immediately again.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                logError(e);
            }
        }
    }

    public synchronized boolean isArenaBlock(Location location) {
        // The player is null because this query has four parameters, and binding a fifth would
        // fail.
        return exists("SELECT 1 FROM arena_blocks WHERE world = ? AND x = ? AND y = ? AND z = ?", location, null);
    }

    public synchronized void addPlayerBlock(Location location, UUID player) {
        // Placing at the same spot again makes the latest placer the recorded owner.
        update("INSERT OR REPLACE INTO player_blocks (world, x, y, z, uuid) VALUES (?, ?, ?, ?, ?)", location, player);
    }

    public synchronized boolean isPlayerBlock(Location location, UUID player) {
        // True only when the position was recorded for this exact UUID.
        return exists("SELECT 1 FROM player_blocks WHERE world = ? AND x = ? AND y = ? AND z = ? AND uuid = ?",
                location, player);
    }

    public synchronized void removePlayerBlock(Location location) {
        // Deletes by position alone, whichever player placed it.
        update("DELETE FROM player_blocks WHERE world = ? AND x = ? AND y = ? AND z = ?", location, null);
    }

    public synchronized void clearPlayerBlocks() {
        // Nothing is bound because the statement has no parameters.
        update("DELETE FROM player_blocks", null, null);
    }

    public synchronized void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            logError(e);
        }
    }

    private boolean exists(String sql, Location location, UUID player) {
        // The statement and result set both close when the try ends, so no cursor stays open on
        // the shared connection.
        try (PreparedStatement statement = prepare(sql, location, player);
             ResultSet result = statement.executeQuery()) {
            // Only whether a first row exists matters.
            return result.next();
        } catch (SQLException e) {
            logError(e);
            return false;
        }
    }

    private void update(String sql, Location location, UUID player) {
        try (PreparedStatement statement = prepare(sql, location, player)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            logError(e);
        }
    }

    /**
     * Binds the block position as the first four parameters and the player as the fifth.
     */
    private PreparedStatement prepare(String sql, Location location, UUID player) throws SQLException {
        // The SQL must list its parameters in this order: world, x, y, z, then uuid. The statement
        // is handed back open for the caller's try-with-resources to close.
        PreparedStatement statement = connection.prepareStatement(sql);
        if (location != null) {
            statement.setString(1, location.getWorld().getName());
            statement.setInt(2, location.getBlockX());
            statement.setInt(3, location.getBlockY());
            statement.setInt(4, location.getBlockZ());
        }
        if (player != null) {
            // The UUID's standard text form, the same form isPlayerBlock compares.
            statement.setString(5, player.toString());
        }
        return statement;
    }

    private void logError(SQLException e) {
        plugin.getLogger().severe("Database error: " + e.getMessage());
    }
}
