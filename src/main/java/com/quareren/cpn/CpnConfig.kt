package com.quareren.cpn

import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.TreeMap
import java.util.UUID

/** config.yml: the colors /cpn set takes and each player's permanent color. */
@Suppress("UNCHECKED_CAST")
class CpnConfig(private val file: File) {
    private val yaml = Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK })
    private val root = file.inputStream().use { yaml.load<MutableMap<String, Any?>>(it) }

    private fun section(key: String) = root[key] as Map<String, Map<String, Any?>>? ?: emptyMap()

    private val colorSections = section("colors").entries.associate { (name, section) ->
        ChatColor.valueOf(section["color"] as String) to (name to (section["aliases"] as List<String>? ?: emptyList()))
    }
    val colorNames = colorSections.mapValues { it.value.first }
    val aliases = colorSections.mapValues { it.value.second }

    /** Color names and aliases; like the tab completion, they ignore case. */
    val colors = TreeMap<String, ChatColor>(String.CASE_INSENSITIVE_ORDER).apply {
        aliases.forEach { (color, names) -> names.forEach { put(it, color) } }
        colorNames.forEach { (color, name) -> put(name, color) }
    }

    private val players = section("players").entries.associateTo(mutableMapOf()) { (uuid, section) ->
        UUID.fromString(uuid).let { it to PlayerSection(section["name"] as String, it, colors.getValue(section["color"] as String)) }
    }

    fun staticColor(uuid: UUID) = players[uuid]?.color

    /** False when the stored entry already matches. */
    fun updateWithPlayerSection(section: PlayerSection) = players.put(section.uuid, section) != section

    /** False when the player had no permanent color. */
    fun unsetStaticColor(uuid: UUID) = players.remove(uuid) != null

    /** Keeps a stored entry's name current after a name change. */
    fun updateWithPlayer(player: Player) {
        val section = players[player.uniqueId]?.takeIf { it.name != player.name } ?: return
        players[section.uuid] = section.copy(name = player.name)
        writeToFile()
    }

    fun writeToFile() {
        root["players"] = players.values.associate { it.uuid.toString() to mapOf("name" to it.name, "color" to colorNames[it.color]) }
        file.writeText(yaml.dump(root))
    }
}
