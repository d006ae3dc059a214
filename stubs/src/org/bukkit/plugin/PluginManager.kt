// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.plugin

import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin

interface PluginManager {
    fun registerEvents(listener: Listener, plugin: JavaPlugin)
}
