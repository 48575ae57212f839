/*
 * Tests that the parser maps app.flechette links onto AppLink actions, that the builder writes
 * actions as links which parse back to the same class, path and search, and that SERIALIZER stores
 * a whole link as its string. They also check that parseKnownAction drops unknown and unreadable
 * links. The parse and build helpers unwrap and wrap DeepLink, so that each test deals only in
 * actions.
 */
package application.deeplinks

import com.motorro.keeplink.deeplink.DeepLink
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull

class AppLinkTest {
    /**
     * Null where the scheme or authority does not match the parser's.
     */
    private fun parse(uri: String): AppLink? = AppLink.PARSER.parse(uri)?.action

    private fun build(action: AppLink): String = AppLink.BUILDER.build(DeepLink(action))

    // Path and search carry every value of an action
    private fun assertSameAction(expected: AppLink, actual: AppLink?) {
        // The !! fails the test when parsing gave null. Path and search are compared as lists
        // because assertEquals compares arrays by identity.
        assertEquals(expected::class, actual!!::class)
        assertEquals(expected.path.toList(), actual.path.toList())
        assertEquals(expected.search.toList(), actual.search.toList())
    }

    @Test
    fun parsesLinksIntoActions() {
        // With the stub parser, the path "/" arrives as a single empty segment.
        assertIs<AppLink.Root>(parse("app.flechette:/"))
        assertEquals("7", assertIs<AppLink.Main.Domain.Links.Detail>(parse("app.flechette:/main/domain/links/7")).id)
        assertIs<AppLink.Main.Domain.Targets.Add>(parse("app.flechette:/main/domain/targets/add"))
        // The trailing slash leaves an empty last segment, and the link still parses to List.
        assertIs<AppLink.Main.Domain.Rules.List>(parse("app.flechette:/main/domain/rules/"))
        assertEquals("", assertIs<AppLink.Main.Search>(parse("app.flechette:/main/search")).query)
        assertIs<AppLink.Main.Help>(parse("app.flechette:/main/help"))
        assertIs<AppLink.Main.Default>(parse("app.flechette:/main"))
        assertIs<AppLink.Main.Domain.Default>(parse("app.flechette:/main/domain"))
        val loggedIn = assertIs<AppLink.Auth.LoggedIn>(parse("app.flechette:/auth/logged-in?code=c1&state=s1"))
        assertEquals("c1" to "s1", loggedIn.code to loggedIn.state)
        assertFalse(assertIs<AppLink.Unknown>(parse("app.flechette:/no/such/page?x=1")).isValid)
        assertNull(parse("https://example.com/main"))
        // "//elsewhere" sets an authority, which fails the host check, so the parser gives no
        // link.
        assertNull(parse("app.flechette://elsewhere/main"))
    }

    @Test
    fun buildsLinksThatParseBack() {
        assertEquals("app.flechette:/main/domain/rules/42", build(AppLink.Main.Domain.Rules.Detail("42")))
        // Percent-encoding leaves these names and values unchanged, since they use only letters
        // and digits.
        assertEquals("app.flechette:/auth/logged-in?code=c1&state=s1", build(AppLink.Auth.LoggedIn("c1", "s1")))
        // The awkward values test escaping: "a b/c" is written as a%20b%2Fc, so its slash stays
        // inside one segment, and "s=1&x" is written as s%3D1%26x.
        listOf(
            AppLink.Root(), AppLink.OpenLink("https://example.com/a?b=c&d=e"),
            AppLink.Main.Default(), AppLink.Main.Onboarding(), AppLink.Main.SignIn(), AppLink.Main.SignUp(),
            AppLink.Main.Account(), AppLink.Main.Help(), AppLink.Main.Settings(), AppLink.Main.Search("red shoes"),
            AppLink.Main.Domain.Default(),
            AppLink.Main.Domain.Links.List(), AppLink.Main.Domain.Links.Detail("a b/c"),
            AppLink.Main.Domain.Targets.List(), AppLink.Main.Domain.Targets.Add(), AppLink.Main.Domain.Targets.Detail("7"),
            AppLink.Main.Domain.Rules.List(), AppLink.Main.Domain.Rules.Add(), AppLink.Main.Domain.Rules.Detail("42"),
            AppLink.Auth.LoggedIn("c1", "s=1&x"), AppLink.Auth.LoggedOut()
        ).forEach { assertSameAction(it, parse(build(it))) }
        val unknown = "app.flechette:/no/such/page?x=1"
        // Unknown keeps its path and search, so building it gives back the same string.
        assertEquals(unknown, build(parse(unknown)!!))
    }

    @Test
    fun serializerWritesTheLinkAndReadsItBack() {
        val link = AppLink.PARSER.parse("app.flechette:/main/search?q=red%20shoes")!!
        val json = Json.encodeToString(AppLink.SERIALIZER, link)
        // The JSON is only the built link as a string, with its space encoded as %20.
        assertEquals("\"app.flechette:/main/search?q=red%20shoes\"", json)
        assertSameAction(link.action, Json.decodeFromString(AppLink.SERIALIZER, json).action)
        // The parser returns null for a link of another scheme, and the serializer turns that into
        // a SerializationException.
        assertFailsWith<SerializationException> { Json.decodeFromString(AppLink.SERIALIZER, "\"https://example.com/\"") }
    }

    @Test
    fun parseKnownActionGivesOnlyKnownActions() {
        assertIs<AppLink.Auth.LoggedOut>(AppLink.PARSER.parseKnownAction("app.flechette:/auth/logged-out"))
        assertNull(AppLink.PARSER.parseKnownAction("app.flechette:/no/such/page"))
        // URI() throws on the spaces, so parse returns null.
        assertNull(AppLink.PARSER.parseKnownAction("not a uri"))
    }

    @Test
    fun actionsHaveTheirOwnJsonForm() {
        // This uses the action's own serializer, not the link-level SERIALIZER.
        listOf(AppLink.Main.Search("cats"), AppLink.Main.Domain.Rules.Detail("42")).forEach {
            assertSameAction(it, Json.decodeFromString(AppLink.serializer(), Json.encodeToString(AppLink.serializer(), it)))
        }
    }
}
