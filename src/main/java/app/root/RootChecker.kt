/*
 * Contract for a root check that exposes a single isRooted flag.
 */
package app.root

internal interface RootChecker {
    val isRooted: Boolean
}
