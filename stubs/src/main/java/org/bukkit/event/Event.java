// Stand-in for the Paper API, written for ZenoDuels.
package org.bukkit.event;

public abstract class Event {
}
