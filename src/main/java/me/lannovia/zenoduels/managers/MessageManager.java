/*
 * Builds chat text from messages.yml and delivers it to players. The richer paths are duel
 * requests and titles. getMessage is the core step: it reads a path from the config held by the
 * plugin's config manager, fills in %key% placeholders and %time%, then translates '&' colour
 * codes, and sendMessage and sendDuelRequest build on it. The constructor checks once whether the
 * Adventure Component class loads, and that result decides whether duel requests go out as one
 * clickable component line or as three plain text lines. The five-argument sendTitle is likewise
 * looked up once by reflection and reused. Failures in either reflective path fall back to plain
 * chat messages.
 */
package me.lannovia.zenoduels.managers;

import java.lang.reflect.Method;
import java.util.Map;

import me.lannovia.zenoduels.ZenoDuels;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {
    
    private final ZenoDuels plugin;
    /**
     * True when the Adventure Component class can be loaded; sendDuelRequest uses it to choose
     * between clickable components and plain text.
     */
    private final boolean isPaper;
    /**
     * When this is null, sendTitle sends the title and subtitle as chat lines instead.
     */
    private Method sendTitleMethod;
    
    public MessageManager(ZenoDuels plugin) {
        this.plugin = plugin;
        this.isPaper = checkPaperSupport();
        initializeTitleMethod();
    }
    
    /**
     * Only tests that the class loads; it does not inspect the server brand or version.
     */
    private boolean checkPaperSupport() {
        try {
            Class.forName("net.kyori.adventure.text.Component");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    // Looks up the five-argument sendTitle once; null when the server lacks it
    private void initializeTitleMethod() {
        try {
            sendTitleMethod = Player.class.getMethod("sendTitle", String.class, String.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            sendTitleMethod = null;
        }
    }
    
    /**
     * Placeholders are replaced in the map's iteration order and %time% is replaced after them, so
     * a caller-supplied "time" key wins. For example, "&aSent to %player%" with {"player":"Steve"}
     * becomes "§aSent to Steve".
     */
    public String getMessage(String path, Map<String, String> placeholders) {
        FileConfiguration messagesConfig = plugin.getConfigManager().getConfig("messages.yml");
        
        // Returns a visible red error text instead of throwing, and logs a warning on every call
        // while the config is missing.
        if (messagesConfig == null) {
            plugin.getLogger().warning("messages.yml config is null! Cannot retrieve message: " + path);
            return ChatColor.translateAlternateColorCodes('&', "&cMessage config not loaded: " + path);
        }
        
        // A missing key yields a red text naming the path, so gaps show up in game rather than as
        // empty lines.
        String message = messagesConfig.getString(path, "&cMessage not found: " + path);
        
        // Replace placeholders
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Values are inserted as they are, so any '&' codes inside them also become
                // colours when the text is translated below.
                message = message.replace("%" + entry.getKey() + "%", entry.getValue());
            }
        }
        
        // Add time placeholder
        message = message.replace("%time%", String.valueOf(System.currentTimeMillis() / 1000));
        
        // Translation runs last so that codes in both the config text and the substituted values
        // are converted.
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    public String getMessage(String path) {
        return getMessage(path, null);
    }
    
    public void sendMessage(Player player, String path, Map<String, String> placeholders) {
        player.sendMessage(getMessage(path, placeholders));
    }
    
    public void sendMessage(Player player, String path) {
        sendMessage(player, path, null);
    }
    
    public void sendDuelRequest(Player requester, Player target, String gamemode) {
        sendDuelRequest(requester, target, gamemode, 1);
    }
    
    /**
     * Builds two placeholder maps because each side sees the other's name: the requester gets
     * "duel.sent" naming the target, and the target gets the request naming the requester. Map.of
     * throws on null values, so gamemode must be non-null. The request key is
     * "duel.request-rounds" only when rounds is above 1.
     */
    public void sendDuelRequest(Player requester, Player target, String gamemode, int rounds) {
        Map<String, String> placeholders = Map.of(
            "player", requester.getName(),
            "kit", gamemode,
            "rounds", String.valueOf(rounds)
        );
        Map<String, String> senderPlaceholders = Map.of(
            "player", target.getName(),
            "kit", gamemode,
            "rounds", String.valueOf(rounds)
        );
        
        // Send status to sender
        sendMessage(requester, "duel.sent", senderPlaceholders);
        
        // Send request to target
        String requestMessage = rounds > 1 ? 
            getMessage("duel.request-rounds", placeholders) : 
            getMessage("duel.request", placeholders);
        // These button labels come back already colour-translated by getMessage.
        String acceptText = getMessage("duel.accept");
        String denyText = getMessage("duel.deny");
        
        // The clickable path has its own catch-all fallback, so a failure there still leaves the
        // target with a readable request.
        if (isPaper) {
            sendPaperClickableMessage(target, requestMessage, acceptText, denyText, requester.getName());
        } else {
            // Fallback for non-Paper servers
            target.sendMessage(requestMessage);
            // Each label is followed by the command to type, so players can answer without
            // clicking.
            target.sendMessage(acceptText + " §7| Type: §f/duel accept " + requester.getName());
            target.sendMessage(denyText + " §7| Type: §f/duel deny " + requester.getName());
        }
    }
    
    /**
     * Builds the whole component line by reflection. Each text is deserialized with the legacy
     * ampersand serializer, and the accept and deny parts get run-command click events and hover
     * tooltips. The parts are then appended as request, space, accept, space, deny into a single
     * message.
     */
    private void sendPaperClickableMessage(Player target, String requestMessage, String acceptText, String denyText, String requesterName) {
        try {
            Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component");
            Class<?> clickEventClass = Class.forName("net.kyori.adventure.text.event.ClickEvent");
            Class<?> hoverEventClass = Class.forName("net.kyori.adventure.text.event.HoverEvent");
            Class<?> hoverEventSourceClass = Class.forName("net.kyori.adventure.text.event.HoverEventSource");
            Class<?> serializerClass = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer");
            
            // Create serializer
            Object serializer = serializerClass.getMethod("legacyAmpersand").invoke(null);
            
            // Create components
            Object requestComponent = serializerClass.getMethod("deserialize", String.class).invoke(serializer, requestMessage);
            Object acceptComponent = serializerClass.getMethod("deserialize", String.class).invoke(serializer, acceptText);
            Object denyComponent = serializerClass.getMethod("deserialize", String.class).invoke(serializer, denyText);
            
            // Create click events
            Object acceptClick = clickEventClass.getMethod("runCommand", String.class).invoke(null, "/duel accept " + requesterName);
            Object denyClick = clickEventClass.getMethod("runCommand", String.class).invoke(null, "/duel deny " + requesterName);
            
            // Create hover events
            Object acceptHover = hoverEventClass.getMethod("showText", componentClass).invoke(null, 
                componentClass.getMethod("text", String.class).invoke(null, "Click to accept"));
            Object denyHover = hoverEventClass.getMethod("showText", componentClass).invoke(null, 
                componentClass.getMethod("text", String.class).invoke(null, "Click to deny"));
            
            // Apply click and hover events
            acceptComponent = componentClass.getMethod("clickEvent", clickEventClass).invoke(acceptComponent, acceptClick);
            acceptComponent = componentClass.getMethod("hoverEvent", hoverEventSourceClass).invoke(acceptComponent, acceptHover);
            denyComponent = componentClass.getMethod("clickEvent", clickEventClass).invoke(denyComponent, denyClick);
            denyComponent = componentClass.getMethod("hoverEvent", hoverEventSourceClass).invoke(denyComponent, denyHover);
            
            // Combine components
            Object space = componentClass.getMethod("text", String.class).invoke(null, " ");
            Object finalMessage = componentClass.getMethod("append", componentClass).invoke(requestComponent, space);
            finalMessage = componentClass.getMethod("append", componentClass).invoke(finalMessage, acceptComponent);
            finalMessage = componentClass.getMethod("append", componentClass).invoke(finalMessage, space);
            finalMessage = componentClass.getMethod("append", componentClass).invoke(finalMessage, denyComponent);
            
            // Send the message
            target.sendMessage((Component) finalMessage);
            
        } catch (Exception e) {
            // Fallback to regular message if Paper API fails
            target.sendMessage(requestMessage);
            // Any reflective failure, whether a missing class, a missing method or an invocation
            // error, sends the same three plain lines as the non-Paper branch.
            target.sendMessage(acceptText + " §7| Type: §f/duel accept " + requesterName);
            target.sendMessage(denyText + " §7| Type: §f/duel deny " + requesterName);
        }
    }
    
    /**
     * Colour codes are translated before invoking; fadeIn, stay and fadeOut are passed through
     * unchanged. Both a missing method and a failed invoke fall back to two chat lines, title
     * first.
     */
    public void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (sendTitleMethod != null) {
            try {
                String coloredTitle = ChatColor.translateAlternateColorCodes('&', title);
                String coloredSubtitle = ChatColor.translateAlternateColorCodes('&', subtitle);
                sendTitleMethod.invoke(player, coloredTitle, coloredSubtitle, fadeIn, stay, fadeOut);
            } catch (Exception e) {
                // Fallback to chat message
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', title));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', subtitle));
            }
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', title));
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', subtitle));
        }
    }
}
