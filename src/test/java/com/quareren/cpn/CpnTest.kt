/*
 * Drives the plug-in through ConsoleServer.line, one typed line at a time, and checks both the
 * printed lines and the text of config.yml on disk. JUnit makes a new instance and a new temporary
 * directory for each test, so every test starts from the default config with no known players.
 */
package com.quareren.cpn

import org.bukkit.ConsoleServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Plays the plug-in through the console server, as the README's session does. */
class CpnTest {
    @TempDir
    lateinit var dir: File
    /**
     * Lazy because the constructor enables the plug-in and copies the default config into dir, so
     * it must wait until JUnit has set dir; the first line call builds it.
     */
    private val server by lazy { ConsoleServer(dir) }
    private val config get() = File(dir, "plugins/ColoredPlayerNames/config.yml")

    private fun run(vararg lines: String) = lines.flatMap { server.line(it) }

    @Test
    fun `reload takes a hand edit of config yml`() {
        server.line("join Alex")
        // Renames the colors entry red to crimson, which relies on that key being indented two
        // spaces; the loaded config knows only red until the reload.
        config.writeText(config.readText().replace("  red:", "  crimson:"))
        assertEquals("§cUnrecognized color: crimson", server.line("cpn set Alex crimson")[0])
        assertEquals(listOf("Configuration reloaded", "Alex set permanently to crimson"), run("cpn reload", "cpn set Alex crimson"))
    }

    @Test
    fun `set writes the player once and unset removes it`() {
        server.line("join Alex")
        val uuid = server.player("Alex").uniqueId
        assertEquals(listOf("Alex set permanently to light blue"), server.line("cpn set Alex light blue"))
        // The UUID key may be written with or without quotes.
        assertTrue(config.readText().contains(Regex("'?$uuid'?:\n    name: Alex\n    color: light blue\n")))
        // The hand-written line stays last only if setting an unchanged entry leaves the file
        // unwritten.
        config.appendText("# by hand\n")
        assertEquals(listOf("Alex is already set to light blue"), server.line("cpn set Alex light blue"))
        assertTrue(config.readText().endsWith("# by hand\n"))
        assertEquals(listOf("Alex is no longer set to a single color", "Alex is already unset"), run("cpn unset Alex", "cpn unset Alex"))
        assertFalse(config.readText().contains("$uuid"))
    }

    @Test
    fun `set takes an alias and a player who has left`() {
        // drop(2) skips the join and quit messages; pink is an alias, so the file stores the
        // color's name, light purple.
        assertEquals(listOf("Alex set permanently to pink"), run("join Alex", "quit Alex", "cpn set Alex pink").drop(2))
        assertTrue(config.readText().contains("color: light purple\n"))
    }

    @Test
    fun `command errors name the fault`() {
        server.line("join Alex")
        mapOf(
            "cpn set Nobody red" to "Unrecognized player name: Nobody",
            "cpn set Alex mauve" to "Unrecognized color: mauve",
            "cpn unset" to "A player must be specified",
            "cpn set Alex" to "A color must be specified",
            "cpn colour" to "Unrecognized argument: colour",
        ).forEach { (line, error) -> assertEquals("§c$error", server.line(line)[0], line) }
    }

    @Test
    fun `login under a new name renames the stored entry`() {
        run("join Alex", "cpn set Alex red", "quit Alex")
        // The next join of the same UUID, which ConsolePlayer derives from the name, must write
        // Alex back; the trailing newline rules out Alexander.
        config.writeText(config.readText().replace("name: Alex", "name: Alexander"))
        run("cpn reload", "join Alex")
        assertTrue(config.readText().contains("name: Alex\n"))
    }

    @Test
    fun `names are colored in join, chat, death and quit`() {
        // The first color is random, so any color code passes.
        assertTrue(server.line("join Alex")[0].matches(Regex("§e§[0-9a-f]Alex§r§e joined the game")))
        run("join Bob", "cpn set Alex light blue", "cpn set Bob red")
        // The doubled §r is the display name's own RESET followed by the one in the chat format.
        assertEquals(listOf("§7<§r§bAlex§r§r§7>§r hi §cBob§r"), server.line("chat Alex hi Bob"))
        assertEquals(listOf("§bAlex§r died"), server.line("death Alex"))
        assertEquals(listOf("§e§cBob§r§e left the game"), server.line("quit Bob"))
        assertEquals(listOf("§7<§r§bAlex§r§r§7>§r hi Bob"), server.line("chat Alex hi Bob"))
        run("join Alexander", "cpn set Alexander gold")
        assertEquals(listOf("§7<§r§bAlex§r§r§7>§r §6Alexander§r"), server.line("chat Alex Alexander"))
    }

    @Test
    fun `a permanent color is given at join`() {
        run("join Alex", "quit Alex", "cpn set Alex gold", "cpn reload")
        assertEquals(listOf("§e§6Alex§r§e joined the game"), server.line("join Alex"))
    }

    @Test
    fun `a player without the permission keeps a plain name`() {
        run("join Alex", "quit Alex")
        // player returns the known ConsolePlayer, so the cleared permissions still hold at the
        // next join.
        server.player("Alex").permissions.clear()
        assertEquals(listOf("§eAlex joined the game", "§7<§rAlex§r§7>§r hi"), run("join Alex", "chat Alex hi"))
    }

    @Test
    fun `tab completes the sub-command, the player and the color`() {
        // For "light blue", both light blue and light purple match light, and only blue starts
        // with blue, but an exact match is dropped, so the list is empty.
        run("join Alex", "join Bob")
        mapOf(
            "cpn " to "[reload, set, unset]",
            "cpn un" to "[unset]",
            "cpn unset B" to "[Bob]",
            "cpn set Alex l" to "[light]",
            "cpn set Alex LIGHT " to "[blue, purple]",
            "cpn set Alex light b" to "[blue]",
            "cpn set Alex light blue" to "[]",
            "cpn set Alex pin" to "[pink]",
        ).forEach { (line, list) -> assertEquals(listOf(list), server.line("tab $line"), line) }
    }
}
