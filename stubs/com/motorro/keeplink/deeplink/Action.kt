/*
 * Stand-in for the com.motorro.keeplink library (not served by Maven Central for the JVM):
 * only the members that the deep links call, written from those calls.
 */
package com.motorro.keeplink.deeplink

import com.motorro.keeplink.uri.data.Param
import com.motorro.keeplink.uri.data.PshComponents

/**
 * Base of a link action: the path segments and search parameters it is built from
 */
abstract class Action {
    open val path: Array<String> get() = emptyArray()
    open val search: Array<Param> get() = emptyArray()
}

/**
 * Makes an action from the link's components; [pathIndex] is the index of the first path
 * segment that this parser is to read
 */
fun interface ActionParser<out A : Action> {
    fun parse(components: PshComponents, pathIndex: Int): A?
}

/**
 * Tries [children] in order at the same index: the first non-null wins, else [default]
 */
class BranchActionParser<out A : Action>(
    private val children: List<ActionParser<A>>,
    private val default: ActionParser<A>? = null
) : ActionParser<A> {
    constructor(vararg children: ActionParser<A>) : this(children.toList())

    override fun parse(components: PshComponents, pathIndex: Int): A? =
        children.firstNotNullOfOrNull { it.parse(components, pathIndex) } ?: default?.parse(components, pathIndex)
}

/**
 * Always gives its action
 */
class DefaultActionParser<out A : Action>(private val create: () -> A) : ActionParser<A> {
    override fun parse(components: PshComponents, pathIndex: Int): A = create()
}

/**
 * Hands on to [next], at the following segment, only when the segment at its index is [segment]
 */
class SegmentCheckParser<out A : Action>(
    private val segment: String,
    private val next: ActionParser<A>
) : ActionParser<A> {
    override fun parse(components: PshComponents, pathIndex: Int): A? =
        if (components.path.getOrNull(pathIndex) == segment) next.parse(components, pathIndex + 1) else null
}
