// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.event.entity

import org.bukkit.entity.Player

class PlayerDeathEvent(val entity: Player, var deathMessage: String?)
