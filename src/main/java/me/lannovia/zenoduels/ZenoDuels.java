/*
 * Boots the duel plugin. On enable it loads configuration, builds the managers and GUIs, wires the
 * /duel and /zduels commands and registers the event listeners. It then hands these shared
 * instances out through getters and a static instance accessor. Construction order matters: first
 * the instance, then configs, then managers, then GUIs, commands and listeners. On quit, a
 * player's duel and rules-menu state are released. On disable, active duels are cleaned up and the
 * database manager is closed.
 */
package me.lannovia.zenoduels;

import me.lannovia.zenoduels.commands.DuelCommand;
import me.lannovia.zenoduels.commands.ZDuelsCommand;
import me.lannovia.zenoduels.completers.DuelTabCompleter;
import me.lannovia.zenoduels.completers.ZDuelsTabCompleter;
import me.lannovia.zenoduels.gui.AdminGUI;
import me.lannovia.zenoduels.gui.ArenaManagementGUI;
import me.lannovia.zenoduels.gui.KitManagementGUI;
import me.lannovia.zenoduels.gui.KitSelectGUI;
import me.lannovia.zenoduels.gui.RulesGUI;
import me.lannovia.zenoduels.listeners.AdminGUIListener;
import me.lannovia.zenoduels.listeners.ArenaEscapeListener;
import me.lannovia.zenoduels.listeners.BlockProtectionListener;
import me.lannovia.zenoduels.listeners.CommandBlockListener;
import me.lannovia.zenoduels.listeners.GUIListener;
import me.lannovia.zenoduels.listeners.PlayerDeathListener;
import me.lannovia.zenoduels.listeners.WandListener;
import me.lannovia.zenoduels.managers.ArenaManager;
import me.lannovia.zenoduels.managers.ConfigManager;
import me.lannovia.zenoduels.managers.DatabaseManager;
import me.lannovia.zenoduels.managers.DuelManager;
import me.lannovia.zenoduels.managers.GamemodeManager;
import me.lannovia.zenoduels.managers.KitManager;
import me.lannovia.zenoduels.managers.LocationManager;
import me.lannovia.zenoduels.managers.MessageManager;
import me.lannovia.zenoduels.managers.ResetManager;
import me.lannovia.zenoduels.managers.RulesManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ZenoDuels extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin has been
     * enabled.
     */
    private static ZenoDuels instance;
    private ConfigManager configManager;
    private MessageManager messageManager;
    private LocationManager locationManager;
    private GamemodeManager gamemodeManager;
    private DuelManager duelManager;
    private DatabaseManager databaseManager;
    private ResetManager resetManager;
    private RulesManager rulesManager;
    private ArenaManager arenaManager;
    private KitManager kitManager;
    private AdminGUI adminGUI;
    private ArenaManagementGUI arenaManagementGUI;
    private KitManagementGUI kitManagementGUI;
    private KitSelectGUI kitSelectGUI;
    private RulesGUI rulesGUI;
    /**
     * Kept as a field, unlike the other listeners, so the same registered instance can be returned
     * by getWandListener.
     */
    private WandListener wandListener;

    @Override
    public void onEnable() {
        // Assigned before anything else, so code run inside the constructors below can already use
        // getInstance.
        instance = this;

        // Initialize managers
        configManager = new ConfigManager(this);
        // Configs are loaded before any other manager is built, so any constructor that reads
        // configuration sees the loaded files.
        configManager.loadConfigs();
        messageManager = new MessageManager(this);
        databaseManager = new DatabaseManager(this);
        locationManager = new LocationManager(this);
        gamemodeManager = new GamemodeManager(this);
        resetManager = new ResetManager(this);
        rulesManager = new RulesManager(this);
        arenaManager = new ArenaManager(this);
        kitManager = new KitManager(this);
        duelManager = new DuelManager(this);

        // Initialize GUIs
        adminGUI = new AdminGUI(this);
        arenaManagementGUI = new ArenaManagementGUI(this);
        kitManagementGUI = new KitManagementGUI(this);
        kitSelectGUI = new KitSelectGUI(this);
        rulesGUI = new RulesGUI(this);

        // Initialize wand listener
        wandListener = new WandListener(this);

        // Register command executors and tab completers
        getCommand("duel").setExecutor(new DuelCommand(this));
        getCommand("duel").setTabCompleter(new DuelTabCompleter(this));

        getCommand("zduels").setExecutor(new ZDuelsCommand(this));
        getCommand("zduels").setTabCompleter(new ZDuelsTabCompleter(this));

        // Register listeners
        getServer().getPluginManager().registerEvents(new AdminGUIListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerDeathListener(this), this);
        getServer().getPluginManager().registerEvents(
                new BlockProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(
                new CommandBlockListener(this), this);
        getServer().getPluginManager().registerEvents(
                new ArenaEscapeListener(this), this);
        getServer().getPluginManager().registerEvents(wandListener, this);

        // Handle disconnections + rules GUI cleanup inline
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerQuit(PlayerQuitEvent event) {
                duelManager.handleDisconnect(event.getPlayer());
                rulesGUI.removePlayer(event.getPlayer());
            }
        }, this);

        getLogger().info("⚔ ZenoDuels v2.0.0 has been enabled! ⚔");
    }

    @Override
    public void onDisable() {
        // Null checks cover an enable that failed partway and left later fields unset; duel
        // cleanup runs before the database manager is closed.
        if (duelManager != null) {
            duelManager.cleanup();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("⚔ ZenoDuels has been disabled! ⚔");
    }

    /**
     * Recreates the message, gamemode, rules, arena and kit managers.
     */
    public void reloadManagers() {
        messageManager = new MessageManager(this);
        gamemodeManager = new GamemodeManager(this);
        rulesManager = new RulesManager(this);
        arenaManager = new ArenaManager(this);
        kitManager = new KitManager(this);
    }

    public static ZenoDuels getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public LocationManager getLocationManager() { return locationManager; }
    public GamemodeManager getGamemodeManager() { return gamemodeManager; }
    public DuelManager getDuelManager() { return duelManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public ResetManager getResetManager() { return resetManager; }
    public RulesManager getRulesManager() { return rulesManager; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public KitManager getKitManager() { return kitManager; }
    public AdminGUI getAdminGUI() { return adminGUI; }
    public ArenaManagementGUI getArenaManagementGUI() { return arenaManagementGUI; }
    public KitManagementGUI getKitManagementGUI() { return kitManagementGUI; }
    public KitSelectGUI getKitSelectGUI() { return kitSelectGUI; }
    public RulesGUI getRulesGUI() { return rulesGUI; }
    public WandListener getWandListener() { return wandListener; }
}
