package com.quareren.cpn

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import java.util.UUID

/** One entry of the config's players section: a player's last known name and permanent color. */
data class PlayerSection(val name: String, val uuid: UUID, val color: ChatColor) {
    companion object {
        /** The UUID of a player who has been on the server, or null. */
        fun getUuid(name: String) = Bukkit.getOfflinePlayers().find { it.name.equals(name, ignoreCase = true) }?.uniqueId
    }
}
