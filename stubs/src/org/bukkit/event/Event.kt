// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.event

@Retention(AnnotationRetention.RUNTIME)
annotation class EventHandler

interface Listener
