// Stand-in server for ZenoDuels, not Paper.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import java.util.logging.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: one world, the online players and one plugin with its commands, listeners and tasks.
 * {@link #run} takes one console action (see Console) and returns the lines it printed.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    static StandInServer current;
    final StandInWorld world = new StandInWorld("world");
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    final Set<String> defaultPermissions = new HashSet<>();
    final CommandSender consoleSender = new ConsoleSender();
    private final File workDir;
    private final PrintStream echo;
    private final Console console = new Console(this);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> async = new ArrayList<>();
    private List<String> out = new ArrayList<>();
    private JavaPlugin plugin;
    private String fullName;
    private boolean enabled;
    boolean stopped;
    private long tick;
    private int lastTaskId;
    /** Read by the JavaPlugin constructor while the plugin's main class is created. */
    public String pluginName;
    public File dataFolder;
    public URLClassLoader pluginLoader;
    public Logger pluginLogger;

    public StandInServer(File workDir, PrintStream echo) {
        this.workDir = workDir;
        this.echo = echo;
        current = this;
        Bukkit.setServer(this);
    }

    /** Opens the plugin jar or classes folder, registers its plugin.yml commands and enables it. */
    public List<String> loadPlugin(File file) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> desc;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                desc = new Yaml().load(in);
            }
            pluginName = (String) desc.get("name");
            fullName = pluginName + " v" + desc.get("version");
            dataFolder = new File(workDir, "plugins/" + pluginName);
            pluginLoader = loader;
            pluginLogger = logger(pluginName);
            plugin = (JavaPlugin) loader.loadClass((String) desc.get("main")).getDeclaredConstructor().newInstance();
            Constructor<PluginCommand> make = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            make.setAccessible(true);
            Map<?, ?> cmds = desc.get("commands") instanceof Map<?, ?> m ? m : Map.of();
            for (Map.Entry<?, ?> c : cmds.entrySet()) {
                PluginCommand command = make.newInstance(c.getKey().toString(), plugin);
                if (c.getValue() instanceof Map<?, ?> m && m.get("usage") != null) command.setUsage(m.get("usage").toString());
                // Only each command's own name is registered. Aliases in plugin.yml are ignored,
                // and there is no plugin-name-prefixed form as a real server provides.
                commands.put(c.getKey().toString().toLowerCase(), command);
            }
            if (desc.get("permissions") instanceof Map<?, ?> perms) {
                perms.forEach((name, p) -> {
                    // Only permissions whose default is true are recorded; other defaults and
                    // child permissions have no effect here.
                    if (p instanceof Map<?, ?> m && "true".equals(String.valueOf(m.get("default")))) {
                        defaultPermissions.add(name.toString());
                    }
                });
            }
        } catch (Exception e) {
            trace("[ERROR] Could not load plugin " + file, e);
            return done();
        }
        enabled = true;
        pluginLogger.info("Enabling " + fullName);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            trace("[ERROR] Error occurred while enabling " + fullName + " (Is it up to date?)", e);
            disable();
        }
        return done();
    }

    /** Runs one console action and returns the lines it printed, async tasks it started included. */
    public List<String> run(String action) {
        try {
            console.exec(action.stripLeading());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("[standin] cannot run \"" + action + "\": " + e.getMessage());
        }
        joinAsync();
        return done();
    }

    /** Disables the plugin (the "stop" action); later calls do nothing. */
    public List<String> stop() { return run("stop"); }

    void shutdown() {
        if (stopped) return;
        stopped = true;
        disable();
    }

    private void disable() {
        if (!enabled) return;
        enabled = false;
        pluginLogger.info("Disabling " + fullName);
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            trace("[ERROR] Error occurred while disabling " + fullName, e);
        }
        handlers.clear();
        commands.clear();
        joinAsync();
        synchronized (this) {
            tasks.clear();
        }
    }

    public synchronized void print(String line) {
        out.add(line);
        if (echo != null) echo.println(line);
    }

    private synchronized List<String> done() {
        List<String> lines = out;
        out = new ArrayList<>();
        return lines;
    }

    void trace(String header, Throwable e) {
        print(header);
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        w.toString().lines().forEach(this::print);
    }

    public static void report(String header, Throwable e) {
        if (current != null) current.trace(header, e);
        else e.printStackTrace();
    }

    public static StandInServer loading() { return current; }

    private Logger logger(String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord r) {
                new SimpleFormatter().formatMessage(r).lines().forEach(line -> print("[" + name + "] " + line));
                if (r.getThrown() != null) trace("[" + name + "] " + r.getThrown(), r.getThrown());
            }
        };
    }

    static String plain(Component c) {
        StringBuilder clicks = new StringBuilder();
        clicks(c, clicks);
        return ChatColor.stripColor(LegacyComponentSerializer.legacySection().serialize(c)) + clicks;
    }

    private static void clicks(Component c, StringBuilder sb) {
        if (c.clickEvent() != null) sb.append(" [click: ").append(c.clickEvent().value()).append(']');
        c.children().forEach(child -> clicks(child, sb));
    }

    public PluginCommand command(String name) { return commands.get(name.toLowerCase()); }

    boolean dispatch(CommandSender sender, String line) {
        String[] args = line.split(" ");
        PluginCommand command = command(args[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String label = args[0].toLowerCase();
        try {
            return command.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable e) {
            trace("[ERROR] Unhandled exception executing command '" + label + "' in plugin " + fullName, e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    List<String> complete(CommandSender sender, String line) {
        String[] args = line.split(" ", -1);
        // Only this plugin's commands are offered for the first word, not the server's built-in
        // ones.
        if (args.length == 1) return commands.keySet().stream().filter(c -> c.startsWith(args[0].toLowerCase())).sorted().toList();
        PluginCommand command = command(args[0]);
        if (command == null) return List.of();
        try {
            return command.tabComplete(sender, args[0].toLowerCase(), Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable e) {
            trace("[ERROR] Exception when " + sender.getName() + " attempted to tab complete " + line, e);
            return List.of();
        }
    }

    @Override
    public Player getPlayer(String name) {
        String lower = name.toLowerCase();
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer p : players.values()) {
            int d = p.getName().length() - lower.length();
            if (p.getName().toLowerCase().startsWith(lower) && d < delta) {
                found = p;
                delta = d;
            }
        }
        return found;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public World getWorld(String name) { return world.getName().equalsIgnoreCase(name) ? world : null; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        // The owner is dropped, so the inventory keeps no holder as a real server's would.
        return new StandInInventory(size, size, title);
    }

    private record Handler(Listener listener, Method method) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            if (m.isAnnotationPresent(EventHandler.class) && !m.isBridge() && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // The annotation's priority and ignoreCancelled are never read. Handlers run in the order
        // they were found and still receive cancelled events, whereas Bukkit orders them by
        // priority and can skip cancelled ones.
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                trace("[ERROR] Could not pass event " + event.getClass().getSimpleName() + " to " + fullName, e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A task runs first in tick {@code next}, then every {@code period} ticks if that is above 0. */
    private static final class Task implements BukkitTask {
        final int id;
        final Runnable runnable;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(int id, Runnable runnable, long next, long period) {
            this.id = id;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public void cancel() { cancelled = true; }
    }

    private synchronized Task schedule(Runnable r, long delay, long period) {
        Task t = new Task(++lastTaskId, r, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin p, Runnable task) { return schedule(task, 0, -1); }

    @Override
    public BukkitTask runTaskLater(Plugin p, Runnable task, long delay) { return schedule(task, delay, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin p, Runnable task, long delay, long period) {
        return schedule(task, delay, period == 0 ? 1 : period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable task) {
        Task t;
        Thread thread;
        synchronized (this) {
            t = new Task(++lastTaskId, task, 0, -1);
            // The thread starts at once rather than on a later tick. run and tick wait for it to
            // finish, which a real server never does, so its output is returned with the action
            // that started it.
            thread = new Thread(() -> execute(t), "standin-async-" + t.id);
            async.add(thread);
        }
        thread.start();
        return t;
    }

    private void execute(Task t) {
        if (t.cancelled) return;
        try {
            t.runnable.run();
        } catch (Throwable e) {
            trace("[WARN] Task #" + t.id + " for " + fullName + " generated an exception", e);
        }
    }

    /** Waits for the async tasks started so far, then runs the sync tasks due in the next tick. */
    void tick() {
        joinAsync();
        List<Task> due;
        synchronized (this) {
            tick++;
            tasks.removeIf(t -> t.cancelled);
            due = tasks.stream().filter(t -> t.next <= tick)
                    .sorted(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id)).toList();
        }
        for (Task t : due) {
            execute(t);
            synchronized (this) {
                if (t.period > 0 && !t.cancelled) t.next = tick + t.period;
                else tasks.remove(t);
            }
        }
    }

    /** Runs 20 ticks a second, paced at real time as a server does. */
    void waitSeconds(double seconds) {
        long ticks = Math.round(seconds * 20);
        long start = System.nanoTime();
        for (long i = 1; i <= ticks && !stopped; i++) {
            long ms = (start + i * 50_000_000L - System.nanoTime()) / 1_000_000;
            try {
                if (ms > 0) Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            tick();
        }
    }

    void joinAsync() {
        while (true) {
            Thread t;
            synchronized (this) {
                if (async.isEmpty()) return;
                t = async.remove(0);
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            for (String line : message.split("\n")) print("[console] " + ChatColor.stripColor(line));
        }

        @Override
        public void sendMessage(Component message) { print("[console] " + plain(message)); }

        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean hasPermission(String name) { return true; }

        @Override
        public boolean isOp() { return true; }
    }
}
