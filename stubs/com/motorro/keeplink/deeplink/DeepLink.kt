/*
 * Stand-in for the com.motorro.keeplink library (not served by Maven Central for the JVM):
 * only the members that the deep links call, written from those calls.
 */
package com.motorro.keeplink.deeplink

import com.motorro.keeplink.uri.data.Param
import com.motorro.keeplink.uri.data.PshComponents
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * A parsed link
 */
class DeepLink<out A : Action>(val action: A)

fun interface LinkParser<out A : Action> {
    /**
     * The parsed link, or null where [uri] is no link of this parser
     */
    fun parse(uri: String): DeepLink<A>?
}

fun interface LinkBuilder<A : Action> {
    fun build(link: DeepLink<A>): String
}

// Percent-encoding of segments, names and values; a "+" is a plus sign, never a space
private fun encode(value: String) = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")
private fun decode(value: String) = URLDecoder.decode(value.replace("+", "%2B"), Charsets.UTF_8)

/**
 * Parses links of [scheme] and [host] (empty for none) with [rootParser], from the first segment
 */
class SchemeHostLinkParser<out A : Action>(
    private val rootParser: ActionParser<A>,
    private val scheme: String,
    private val host: String
) : LinkParser<A> {
    override fun parse(uri: String): DeepLink<A>? {
        val parsed = try { URI(uri) } catch (e: URISyntaxException) { return null }
        if (!scheme.equals(parsed.scheme, ignoreCase = true) || host != parsed.rawAuthority.orEmpty()) {
            return null
        }
        val components = PshComponents(
            parsed.rawPath.orEmpty().removePrefix("/").split("/").map(::decode).toTypedArray(),
            parsed.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
                Param(decode(it.substringBefore("=")), decode(it.substringAfter("=", "")))
            }.toTypedArray(),
            parsed.rawFragment?.let(::decode).orEmpty()
        )
        return rootParser.parse(components, 0)?.let { DeepLink(it) }
    }
}

/**
 * Writes `scheme:/segment/segment?name=value&...` (`scheme://host/...` where a host is set)
 */
class SchemeHostLinkBuilder<A : Action>(private val scheme: String, private val host: String) : LinkBuilder<A> {
    override fun build(link: DeepLink<A>): String = buildString {
        append(scheme).append(':')
        if (host.isNotEmpty()) append("//").append(host)
        append('/').append(link.action.path.joinToString("/", transform = ::encode))
        if (link.action.search.isNotEmpty()) {
            append('?').append(link.action.search.joinToString("&") { "${encode(it.name)}=${encode(it.value)}" })
        }
    }
}

/**
 * Writes a link as its string through [builder] and reads it back through [parser]
 */
class DeepLinkSerializer<A : Action>(
    private val builder: LinkBuilder<A>,
    private val parser: LinkParser<A>
) : KSerializer<DeepLink<A>> {
    override val descriptor = PrimitiveSerialDescriptor("com.motorro.keeplink.deeplink.DeepLink", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DeepLink<A>) = encoder.encodeString(builder.build(value))

    override fun deserialize(decoder: Decoder): DeepLink<A> = decoder.decodeString().let {
        parser.parse(it) ?: throw SerializationException("Not a link: $it")
    }
}
