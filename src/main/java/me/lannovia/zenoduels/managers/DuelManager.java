/*
 * Runs one-on-one duels from the first request until both players are returned. A request waits in
 * a map under its target until the target accepts, denies or leaves. Accepting claims a free
 * arena, or falls back to the gamemode's two stored spawn points. It then saves inventories,
 * applies a kit, registers the duel under both players and starts a once-a-second timer task.
 * Deaths reported to endDuel and time-outs from the timer either finish the duel or send a
 * multi-round match through a between-rounds countdown into a new round. Finished duels are torn
 * down by returnPlayers, or inline by handleDisconnect when a fighter leaves.
 */
package me.lannovia.zenoduels.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import me.lannovia.zenoduels.ZenoDuels;
import me.lannovia.zenoduels.models.Arena;
import me.lannovia.zenoduels.models.Duel;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class DuelManager {
    private final ZenoDuels plugin;
    /**
     * Keyed by the target's UUID, so each target holds at most one request, and a newer request to
     * the same player replaces the older one.
     */
    private final Map<UUID, Duel> pendingDuels;
    /**
     * Each duel is stored twice, under both participants' UUIDs, with both entries pointing to the
     * same Duel; entries stay through BETWEEN_ROUNDS and the post-match countdown and are removed
     * only in returnPlayers or handleDisconnect.
     */
    private final Map<UUID, Duel> activeDuels;

    public DuelManager(ZenoDuels plugin) {
        this.plugin = plugin;
        this.pendingDuels = new HashMap<>();
        this.activeDuels = new HashMap<>();
    }

    public void sendDuelRequest(Player requester, Player target, String gamemode) {
        sendDuelRequest(requester, target, gamemode, 1);
    }

    public void sendDuelRequest(Player requester, Player target, String gamemode, int rounds) {
        // The time limit in minutes is read when the request is made, defaulting to 5, so a config
        // change only affects later requests.
        int duelTimer = plugin.getConfigManager().getConfig("config.yml").getInt("duel.timer-minutes", 5);
        Duel duel = new Duel(requester, target, gamemode, duelTimer, rounds);

        // Nothing here checks whether either player is already dueling or already has a request
        // waiting.
        pendingDuels.put(target.getUniqueId(), duel);
        plugin.getMessageManager().sendDuelRequest(requester, target, gamemode, rounds);
    }

    public void acceptDuel(Player player) {
        // remove rather than get: the request is consumed even if startDuel then stops early (a
        // player offline, no spawn points), so accepting again finds nothing.
        Duel duel = pendingDuels.remove(player.getUniqueId());
        if (duel == null) return;
        // The challenger's pick in the kit selection view, if any, becomes the duel's kit.
        duel.setKitName(plugin.getKitManager().takeSelectedKit(duel.getPlayer1()));
        startDuel(duel);
    }

    public void denyDuel(Player player) {
        Duel duel = pendingDuels.remove(player.getUniqueId());
        if (duel == null) return;

        // The requester gets the cancelled message and the target the denied one; only the target
        // can deny, because requests are stored under the target.
        plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.cancelled");
        plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.denied");
    }

    /**
     * Order matters here: spawns are resolved first so a missing location stops the start before
     * inventories are touched, inventories are saved before a kit overwrites them, the duel is
     * registered before teleporting, and the timer starts last.
     */
    private void startDuel(Duel duel) {
        // A player who logged off since the request makes the duel drop silently; acceptDuel has
        // already removed the pending entry.
        if (!duel.getPlayer1().isOnline() || !duel.getPlayer2().isOnline()) {
            return;
        }

        // Try to get available arena
        Arena arena = plugin.getArenaManager().getAvailableArena(duel.getGamemode());
        Location loc1, loc2;

        if (arena != null) {
            // Use arena-based system
            duel.setArena(arena);
            // Claimed at once so another duel of the same gamemode cannot be given this arena;
            // returnPlayers and handleDisconnect call markFree.
            plugin.getArenaManager().markInUse(arena);

            loc1 = arena.getSpawn1();
            loc2 = arena.getSpawn2();

            // Capture arena for reset if enabled
            if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena") &&
                arena.hasResetRegion()) {
                // The snapshot is taken before anyone enters, so later resetArena calls under the
                // arena's name restore the pre-duel blocks.
                plugin.getResetManager().captureArena(arena.getName(), arena.getResetPos1(), arena.getResetPos2());
            }
        } else {
            // Fallback to legacy system
            LocationManager locationManager = plugin.getLocationManager();
            // Without an arena, the gamemode needs stored spawn points; otherwise both players get
            // the no-locations error and no state has been changed yet.
            if (!locationManager.hasLocations(duel.getGamemode())) {
                plugin.getMessageManager().sendMessage(duel.getPlayer1(), "errors.no-locations",
                    Map.of("gamemode", duel.getGamemode()));
                plugin.getMessageManager().sendMessage(duel.getPlayer2(), "errors.no-locations",
                    Map.of("gamemode", duel.getGamemode()));
                return;
            }

            loc1 = locationManager.getLocation(duel.getGamemode(), 1);
            loc2 = locationManager.getLocation(duel.getGamemode(), 2);

            if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena")) {
                // All arena-less duels share one reset region, held under the name "legacy" and
                // captured only when the database returns one.
                Location[] resetArea = plugin.getDatabaseManager().getResetArea();
                if (resetArea != null) {
                    // Capture the legacy region for reset
                    plugin.getResetManager().captureArena("legacy", resetArea[0], resetArea[1]);
                }
            }
        }

        KitManager kitManager = plugin.getKitManager();
        if (kitManager.isKitSystemEnabled()) {
            kitManager.savePlayerInventory(duel.getPlayer1());
            kitManager.savePlayerInventory(duel.getPlayer2());

            // A kit chosen at accept time wins, else the default name; if that kit does not exist,
            // none is applied, but inventories have already been saved and are restored later as
            // usual.
            String kitName = duel.getKitName() != null ? duel.getKitName() : kitManager.getDefaultKitName();
            if (kitManager.kitExists(kitName)) {
                kitManager.applyKit(duel.getPlayer1(), kitName);
                kitManager.applyKit(duel.getPlayer2(), kitName);
                // Writes the resolved name back, so the duel records the default kit too when it
                // was used.
                duel.setKitName(kitName);
            }
        }

        // Must be ACTIVE before startDuelTimer runs, because the timer task cancels itself on any
        // run where the state is not ACTIVE.
        duel.setState(Duel.DuelState.ACTIVE);
        activeDuels.put(duel.getPlayer1().getUniqueId(), duel);
        activeDuels.put(duel.getPlayer2().getUniqueId(), duel);

        Map<String, String> placeholders = Map.of(
            "kit", duel.getGamemode(),
            "time", String.valueOf(duel.getDurationMinutes())
        );
        plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.teleporting", placeholders);
        plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.teleporting", placeholders);

        duel.getPlayer1().teleport(loc1);
        duel.getPlayer2().teleport(loc2);

        startDuelTimer(duel);
    }

    /**
     * Called with the player who lost the round; the opponent gets the round win. Only ACTIVE
     * duels count, so a death reported during BETWEEN_ROUNDS or after FINISHED is ignored.
     * isSingleRound then decides between ending at once and the multi-round path.
     */
    public void endDuel(Player loser) {
        Duel duel = activeDuels.get(loser.getUniqueId());
        if (duel == null || duel.getState() != Duel.DuelState.ACTIVE) return;

        Player winner = duel.getOpponent(loser);
        duel.setCurrentRoundWinner(winner);
        duel.addRoundWin(winner);

        if (duel.isSingleRound()) {
            // Single round duel - end immediately
            duel.setWinner(winner);
            duel.setState(Duel.DuelState.FINISHED);

            plugin.getMessageManager().sendMessage(winner, "duel.winner");
            plugin.getMessageManager().sendMessage(loser, "duel.loser");

            plugin.getMessageManager().sendTitle(winner, "&a&lVICTORY!", "&7You won the duel!", 10, 40, 10);
            plugin.getMessageManager().sendTitle(loser, "&c&lDEFEAT!", "&7You lost the duel!", 10, 40, 10);

            // Both players stay in activeDuels in state FINISHED during the countdown, so isInDuel
            // still returns true while isInActiveDuel returns false.
            startReturnCountdown(duel, winner);
        } else {
            // Multi-round duel
            Map<String, String> placeholders = Map.of(
                "winner", winner.getName(),
                "round", String.valueOf(duel.getCurrentRound()),
                "total_rounds", String.valueOf(duel.getTotalRounds()),
                "score", duel.getScoreString()
            );

            // The placeholders and titles are built before nextRound, so "round" is the round just
            // played; winning round 2 of 3 shows round 2 with total_rounds 3.
            plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.round-winner", placeholders);
            plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.round-winner", placeholders);

            plugin.getMessageManager().sendTitle(winner, "&a&lROUND WON!",
                "&7Score: " + duel.getScoreString(), 10, 40, 10);
            plugin.getMessageManager().sendTitle(loser, "&c&lROUND LOST!",
                "&7Score: " + duel.getScoreString(), 10, 40, 10);

            // Move to next round
            duel.nextRound();

            // Checked after advancing, so Duel decides from the new round count and the score
            // whether another round is needed.
            if (duel.isMatchComplete()) {
                // Match is complete
                handleMatchComplete(duel);
            } else {
                // Start next round after delay
                duel.setState(Duel.DuelState.BETWEEN_ROUNDS);
                // BETWEEN_ROUNDS makes the running timer task cancel itself on its next run, and
                // makes endDuel and handleDisconnect ignore this duel until startNextRound sets
                // ACTIVE again.
                startNextRoundCountdown(duel);
            }
        }
    }

    /**
     * Ends a multi-round match; it is reached both after a decisive round and after a round draw.
     * A null match winner is treated as a tie: both players get the tie message and title, and
     * both receive the return countdown.
     */
    private void handleMatchComplete(Duel duel) {
        Player matchWinner = duel.getMatchWinner();
        duel.setWinner(matchWinner);
        duel.setState(Duel.DuelState.FINISHED);

        if (matchWinner != null) {
            Map<String, String> matchPlaceholders = Map.of(
                "winner", matchWinner.getName(),
                "final_score", duel.getScoreString()
            );

            plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.match-winner", matchPlaceholders);
            plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.match-winner", matchPlaceholders);

            plugin.getMessageManager().sendTitle(matchWinner, "&a&lMATCH WON!",
                "&7Final Score: " + duel.getScoreString(), 10, 60, 10);
            plugin.getMessageManager().sendTitle(duel.getOpponent(matchWinner), "&c&lMATCH LOST!",
                "&7Final Score: " + duel.getScoreString(), 10, 60, 10);

            startReturnCountdown(duel, matchWinner);
        } else {
            // Match tie
            plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.match-tie");
            plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.match-tie");

            plugin.getMessageManager().sendTitle(duel.getPlayer1(), "&e&lMATCH TIE!",
                "&7Final Score: " + duel.getScoreString(), 10, 60, 10);
            plugin.getMessageManager().sendTitle(duel.getPlayer2(), "&e&lMATCH TIE!",
                "&7Final Score: " + duel.getScoreString(), 10, 60, 10);

            startReturnCountdown(duel, null);
        }
    }

    /**
     * Delay in seconds from countdown.return-to-spawn, default 30. The task runs at once and then
     * every 20 ticks, speaking only when timeLeft is at most 10 or a multiple of 5. With 30,
     * players see 30, 25, 20, 15, then 10 down to 1, and returnPlayers runs when timeLeft reaches
     * 0, about 30 seconds later.
     */
    private void startReturnCountdown(Duel duel, Player winner) {
        int returnDelay = plugin.getConfigManager().getConfig("config.yml")
            .getInt("countdown.return-to-spawn", 30);

        new BukkitRunnable() {
            int timeLeft = returnDelay;

            @Override
            public void run() {
                if (timeLeft <= 0) {
                    // Time's up, return players
                    returnPlayers(duel);
                    // Without cancel this repeating task would keep seeing timeLeft at 0 and call
                    // returnPlayers every second.
                    cancel();
                    return;
                }

                // Show countdown messages at specific intervals
                if (timeLeft <= 10 || timeLeft % 5 == 0) {
                    Map<String, String> placeholders = Map.of("time_remaining", String.valueOf(timeLeft));
                    // With a winner only the winner gets the countdown; on a tie both players do.
                    if (winner != null) {
                        plugin.getMessageManager().sendMessage(winner, "duel.returning", placeholders);
                    } else {
                        plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.returning", placeholders);
                        plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.returning", placeholders);
                    }
                }

                timeLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second
    }

    /**
     * Health and hunger are restored as soon as the countdown starts; startNextRound applies the
     * same switches again when the round begins. A food level of 20 is a full hunger bar.
     */
    private void startNextRoundCountdown(Duel duel) {
        int betweenDelay = plugin.getConfigManager().getConfig("config.yml")
            .getInt("countdown.between-rounds", 10);

        // Restore player health/hunger between rounds
        boolean restoreHealth = plugin.getConfigManager().getConfig("config.yml")
            .getBoolean("keep-inventory.restore-health", true);
        boolean restoreHunger = plugin.getConfigManager().getConfig("config.yml")
            .getBoolean("keep-inventory.restore-hunger", true);

        if (restoreHealth) {
            duel.getPlayer1().setHealth(duel.getPlayer1().getMaxHealth());
            duel.getPlayer2().setHealth(duel.getPlayer2().getMaxHealth());
        }
        if (restoreHunger) {
            duel.getPlayer1().setFoodLevel(20);
            duel.getPlayer1().setSaturation(20.0f);
            duel.getPlayer2().setFoodLevel(20);
            duel.getPlayer2().setSaturation(20.0f);
        }

        new BukkitRunnable() {
            int timeLeft = betweenDelay;

            @Override
            public void run() {
                // Unlike the return countdown this one speaks every second; with the default 10,
                // players see 10 down to 1 and startNextRound runs on the eleventh run, about ten
                // seconds in.
                if (timeLeft <= 0) {
                    // Start next round
                    startNextRound(duel);
                    cancel();
                    return;
                }

                // Show countdown
                Map<String, String> placeholders = Map.of(
                    "time_remaining", String.valueOf(timeLeft),
                    "next_round", String.valueOf(duel.getCurrentRound())
                );
                // "next_round" reads getCurrentRound, which nextRound has already advanced, so it
                // names the round about to start.
                plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.next-round-countdown", placeholders);
                plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.next-round-countdown", placeholders);

                timeLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second
    }

    /**
     * Resumes a match after the countdown. If either player went offline meanwhile, returnPlayers
     * tears the match down with no winner set or announced.
     */
    private void startNextRound(Duel duel) {
        if (!duel.getPlayer1().isOnline() || !duel.getPlayer2().isOnline()) {
            returnPlayers(duel);
            return;
        }

        // Use same arena if available
        Arena arena = duel.getArena();
        Location loc1, loc2;

        // The arena claimed in startDuel is reused and stays marked in use across all rounds.
        if (arena != null) {
            loc1 = arena.getSpawn1();
            loc2 = arena.getSpawn2();

            // Reset arena before next round if enabled
            if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena") &&
                arena.hasResetRegion()) {
                // Restores the snapshot taken before the previous round, then schedules a fresh
                // capture 20 ticks later so the next reset has a baseline; the round itself starts
                // without waiting for that capture.
                plugin.getResetManager().resetArena(arena.getName());

                // Recapture the reset region for next reset
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    plugin.getResetManager().captureArena(arena.getName(), arena.getResetPos1(), arena.getResetPos2());
                }, 20L); // Recapture after 1 second
            }
        } else {
            // Fallback to legacy system
            LocationManager locationManager = plugin.getLocationManager();
            loc1 = locationManager.getLocation(duel.getGamemode(), 1);
            loc2 = locationManager.getLocation(duel.getGamemode(), 2);

            if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena")) {
                Location[] resetArea = plugin.getDatabaseManager().getResetArea();
                if (resetArea != null) {
                    // Same reset-then-recapture for the shared "legacy" region, reusing the bounds
                    // read just above.
                    plugin.getResetManager().resetArena("legacy");

                    // Recapture for next reset
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        plugin.getResetManager().captureArena("legacy", resetArea[0], resetArea[1]);
                    }, 20L);
                }
            }
        }

        // Restore health/hunger for next round
        boolean restoreHealth = plugin.getConfigManager().getConfig("config.yml")
            .getBoolean("keep-inventory.restore-health", true);
        boolean restoreHunger = plugin.getConfigManager().getConfig("config.yml")
            .getBoolean("keep-inventory.restore-hunger", true);

        // Health and hunger are applied again here with the same two config switches, now at the
        // moment the round begins.
        if (restoreHealth) {
            duel.getPlayer1().setHealth(duel.getPlayer1().getMaxHealth());
            duel.getPlayer2().setHealth(duel.getPlayer2().getMaxHealth());
        }
        if (restoreHunger) {
            duel.getPlayer1().setFoodLevel(20);
            duel.getPlayer2().setFoodLevel(20);
        }

        // Set duel back to active
        duel.setState(Duel.DuelState.ACTIVE);

        // Announce next round
        Map<String, String> placeholders = Map.of(
            "round", String.valueOf(duel.getCurrentRound()),
            "total_rounds", String.valueOf(duel.getTotalRounds()),
            "score", duel.getScoreString()
        );
        plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.round-start", placeholders);
        plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.round-start", placeholders);

        plugin.getMessageManager().sendTitle(duel.getPlayer1(), "&e&lROUND " + duel.getCurrentRound(),
            "&7Score: " + duel.getScoreString(), 10, 40, 10);
        plugin.getMessageManager().sendTitle(duel.getPlayer2(), "&e&lROUND " + duel.getCurrentRound(),
            "&7Score: " + duel.getScoreString(), 10, 40, 10);

        // Teleport back to arena
        duel.getPlayer1().teleport(loc1);
        duel.getPlayer2().teleport(loc2);

        // Each round has its own time limit, counted from arrival.
        startDuelTimer(duel);
    }

    /**
     * Shared teardown. The timer is cancelled and both map entries removed first, so isInDuel and
     * getDuel no longer see the duel. Then the arena is reset if the rule and a region apply and
     * freed, placed blocks are cleared when player-blocks is on, inventories are restored, and
     * each player still online is teleported to the location the Duel holds for them.
     */
    private void returnPlayers(Duel duel) {
        duel.cancelTimerTask();
        activeDuels.remove(duel.getPlayer1().getUniqueId());
        activeDuels.remove(duel.getPlayer2().getUniqueId());

        Arena arena = duel.getArena();
        if (arena != null) {
            // Arena-based cleanup
            if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena") &&
                arena.hasResetRegion()) {
                plugin.getResetManager().resetArena(arena.getName());
            }
            // Mark arena as free again
            plugin.getArenaManager().markFree(arena);
        } else {
            // Legacy cleanup
            if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena")) {
                if (plugin.getDatabaseManager().getResetArea() != null) {
                    plugin.getResetManager().resetArena("legacy");
                }
            }
        }

        // Checked without a gamemode, unlike reset-arena, so it applies the same way to every
        // duel.
        if (plugin.getRulesManager().isRuleEnabled("player-blocks")) {
            plugin.getDatabaseManager().clearPlayerBlocks();
        }

        // Restore player inventories before returning to spawn
        if (plugin.getKitManager().isKitSystemEnabled()) {
            // Inventories are restored for offline players too; only the teleports below check
            // isOnline.
            plugin.getKitManager().restorePlayerInventory(duel.getPlayer1());
            plugin.getKitManager().restorePlayerInventory(duel.getPlayer2());
        }

        if (duel.getPlayer1().isOnline()) {
            duel.getPlayer1().teleport(duel.getOriginalLocation(duel.getPlayer1()));
        }
        if (duel.getPlayer2().isOnline()) {
            duel.getPlayer2().teleport(duel.getOriginalLocation(duel.getPlayer2()));
        }
    }

    /**
     * True for a player holding a request and for both players of a duel in any state until
     * teardown. A player who only sent a request is not found, since requests are stored under the
     * target.
     */
    public boolean isInDuel(Player player) {
        return activeDuels.containsKey(player.getUniqueId()) || pendingDuels.containsKey(player.getUniqueId());
    }

    /**
     * Narrower than isInDuel: only the fighting phase counts, not BETWEEN_ROUNDS or FINISHED.
     */
    public boolean isInActiveDuel(Player player) {
        Duel duel = activeDuels.get(player.getUniqueId());
        return duel != null && duel.getState() == Duel.DuelState.ACTIVE;
    }

    /**
     * Returns the registered duel in any state, or null once it has been torn down.
     */
    public Duel getDuel(Player player) {
        return activeDuels.get(player.getUniqueId());
    }

    /**
     * Cancels any earlier timer and restarts the clock, so each round gets the full limit.
     * remainingSeconds truncates milliseconds, so 60,999 ms reads as 60; warnings fire when that
     * value is exactly 60, 30 or 10.
     */
    private void startDuelTimer(Duel duel) {
        duel.cancelTimerTask();
        duel.setStartTime(System.currentTimeMillis());
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (duel.getState() != Duel.DuelState.ACTIVE) {
                    cancel();
                    return;
                }

                int remainingSeconds = (int) (duel.getRemainingTime() / 1000);

                // Announce at specific intervals
                if (remainingSeconds == 60 || remainingSeconds == 30 || remainingSeconds == 10) {
                    Map<String, String> placeholders = Map.of("time", String.valueOf(remainingSeconds));
                    plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.time-warning", placeholders);
                    plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.time-warning", placeholders);
                }

                // On time-up the draw is handled before cancel; in the multi-round path the duel
                // is also set to BETWEEN_ROUNDS, which would stop this task on its next run
                // anyway.
                if (duel.isTimeUp()) {
                    endDuelDraw(duel);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second

        // Stored so cancelTimerTask in returnPlayers, handleDisconnect and the next startDuelTimer
        // can stop this task.
        duel.setTimerTask(task);
    }

    /**
     * In a single-round duel a time-up is a draw with no winner, and players are returned at once
     * without the return countdown. In a multi-round match the round passes with no round win
     * recorded, so the score stays the same while the round counter advances.
     */
    private void endDuelDraw(Duel duel) {
        if (duel.isSingleRound()) {
            // Single round - simple draw
            plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.time-up");
            plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.time-up");

            plugin.getMessageManager().sendTitle(duel.getPlayer1(), "&e&lDRAW!", "&7Time limit reached!", 10, 40, 10);
            plugin.getMessageManager().sendTitle(duel.getPlayer2(), "&e&lDRAW!", "&7Time limit reached!", 10, 40, 10);

            returnPlayers(duel);
        } else {
            // Multi-round - time's up counts as round draw
            Map<String, String> placeholders = Map.of(
                "round", String.valueOf(duel.getCurrentRound()),
                "total_rounds", String.valueOf(duel.getTotalRounds()),
                "score", duel.getScoreString()
            );

            plugin.getMessageManager().sendMessage(duel.getPlayer1(), "duel.round-draw", placeholders);
            plugin.getMessageManager().sendMessage(duel.getPlayer2(), "duel.round-draw", placeholders);

            plugin.getMessageManager().sendTitle(duel.getPlayer1(), "&e&lROUND DRAW!",
                "&7Score: " + duel.getScoreString(), 10, 40, 10);
            plugin.getMessageManager().sendTitle(duel.getPlayer2(), "&e&lROUND DRAW!",
                "&7Score: " + duel.getScoreString(), 10, 40, 10);

            // Move to next round
            duel.nextRound();

            if (duel.isMatchComplete()) {
                handleMatchComplete(duel);
            } else {
                // Start next round after delay
                duel.setState(Duel.DuelState.BETWEEN_ROUNDS);
                startNextRoundCountdown(duel);
            }
        }
    }

    public void cleanup() {
        // Iterate over a copy: returnPlayers removes entries from activeDuels
        for (Duel duel : new HashSet<>(activeDuels.values())) {
            // Collecting the values into a set also means each duel, stored under two keys, is
            // torn down only once.
            duel.cancelTimerTask();
            returnPlayers(duel);
        }
        activeDuels.clear();
        // Pending requests are dropped without notifying anyone.
        pendingDuels.clear();
    }

    /**
     * A request addressed to the leaving player is dropped and the requester, if online, is told
     * it was cancelled. A duel in ACTIVE state is awarded to the opponent and torn down inline,
     * like returnPlayers but teleporting only the opponent. In BETWEEN_ROUNDS or FINISHED this
     * method leaves the duel untouched.
     */
    public void handleDisconnect(Player player) {
        // Handle pending duel disconnect
        Duel pending = pendingDuels.remove(player.getUniqueId());
        if (pending != null) {
            Player requester = pending.getPlayer1();
            if (requester != null && requester.isOnline()) {
                plugin.getMessageManager().sendMessage(requester, "duel.cancelled");
            }
        }

        // Handle active duel disconnect
        Duel duel = activeDuels.get(player.getUniqueId());
        if (duel != null && duel.getState() == Duel.DuelState.ACTIVE) {
            Player opponent = duel.getOpponent(player);

            duel.cancelTimerTask();
            duel.setState(Duel.DuelState.FINISHED);
            duel.setWinner(opponent);

            if (plugin.getKitManager().isKitSystemEnabled()) {
                // The leaving player's inventory is restored even though they are going offline.
                plugin.getKitManager().restorePlayerInventory(player);
            }

            activeDuels.remove(duel.getPlayer1().getUniqueId());
            activeDuels.remove(duel.getPlayer2().getUniqueId());

            // Only the opponent is teleported here, and only when they are online.
            if (opponent != null && opponent.isOnline()) {
                plugin.getMessageManager().sendMessage(opponent, "duel.winner");
                plugin.getMessageManager().sendTitle(opponent, "&a&lVICTORY!", "&7Opponent disconnected!", 10, 40, 10);

                if (plugin.getKitManager().isKitSystemEnabled()) {
                    plugin.getKitManager().restorePlayerInventory(opponent);
                }

                opponent.teleport(duel.getOriginalLocation(opponent));
            }

            Arena arena = duel.getArena();
            if (arena != null) {
                // Arena-based cleanup
                if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena") &&
                    arena.hasResetRegion()) {
                    plugin.getResetManager().resetArena(arena.getName());
                }
                // Mark arena as free again
                plugin.getArenaManager().markFree(arena);
            } else if (plugin.getRulesManager().isRuleEnabled(duel.getGamemode(), "reset-arena") &&
                plugin.getDatabaseManager().getResetArea() != null) {
                // Legacy cleanup
                plugin.getResetManager().resetArena("legacy");
            }

            if (plugin.getRulesManager().isRuleEnabled("player-blocks")) {
                plugin.getDatabaseManager().clearPlayerBlocks();
            }
        }
    }
}
