package io.zaltabex.platform.update

/** Desktop operating system families. */
enum class DesktopOs {
    /**
     * UNKNOWN covers any system not recognised as one of the three families.
     */
    MAC, WINDOWS, LINUX, UNKNOWN
}
