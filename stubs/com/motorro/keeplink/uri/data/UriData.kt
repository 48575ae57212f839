/*
 * Stand-in for the com.motorro.keeplink library (not served by Maven Central for the JVM):
 * only the members that the deep links call, written from those calls.
 */
package com.motorro.keeplink.uri.data

/**
 * A search parameter: a name and its value
 */
data class Param(val name: String, val value: String)

/**
 * Makes a search parameter
 */
fun of(name: String, value: String): Param = Param(name, value)

/**
 * The first value of the parameter [name], or null where there is none
 */
fun Array<Param>.getValue(name: String): String? = firstOrNull { it.name == name }?.value

/**
 * A link's parts: path segments, search parameters and hash, all decoded
 */
class PshComponents(val path: Array<String>, val search: Array<Param>, val hash: String = "")
