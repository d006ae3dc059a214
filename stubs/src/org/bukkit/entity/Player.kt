// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.entity

import java.util.UUID

interface OfflinePlayer {
    val name: String?
    val uniqueId: UUID
}

interface Player : OfflinePlayer {
    override val name: String
    var displayName: String
    fun hasPermission(name: String): Boolean
}
