package example

import application.deeplinks.AppLink
import application.deeplinks.parseKnownAction
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Prints what the library makes of each deep link given as an argument
 */
fun main(args: Array<String>) {
    // Each argument is read as one URI; an empty args array prints nothing.
    for (uri in args) {
        println(uri)
        val link = AppLink.PARSER.parse(uri)
        // Null means the URI is no link of this app, and the steps below need a link.
        if (null == link) {
            println("  no link of this app")
            continue
        }
        println("  action: ${describe(link.action)}")
        // Null for an action that parseKnownAction does not count as known, such as Unknown.
        println("  known action: ${AppLink.PARSER.parseKnownAction(uri)?.let(::describe)}")
        println("  built: ${AppLink.BUILDER.build(link)}")
        val json = Json.encodeToString(AppLink.SERIALIZER, link)
        // The JSON is a string, so reading it back parses that string again.
        println("  serialized: $json, read back: ${describe(Json.decodeFromString(AppLink.SERIALIZER, json).action)}")
    }
}

/**
 * The action's JSON form where it is @Serializable, else its class name and path
 */
private fun describe(action: AppLink): String = try {
    Json.encodeToString(AppLink.serializer(), action)
} catch (e: SerializationException) {
    "${action::class.simpleName} /${action.path.joinToString("/")}"
}
