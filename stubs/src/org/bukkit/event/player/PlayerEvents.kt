// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.event.player

import org.bukkit.entity.Player

class PlayerLoginEvent(val player: Player)

class PlayerJoinEvent(val player: Player, var joinMessage: String)

class PlayerQuitEvent(val player: Player, var quitMessage: String)

class AsyncPlayerChatEvent(var message: String) {
    var format = "<%1\$s> %2\$s"
}
