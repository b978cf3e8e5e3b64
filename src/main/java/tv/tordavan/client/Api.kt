package tv.tordavan.client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP client for the `/api/v1/…` endpoints.
 *
 * Every request carries the per-install device id in the X-CT-Device header.
 * All JSON is decoded tolerantly: unknown fields are ignored and missing
 * fields fall back to defaults.
 *
 * Errors: non-2xx responses throw [ApiException] carrying the status and the
 * server's {"error": "..."} message, or "HTTP <code>" when there is none.
 */
class Api(
    base: String,
    private val device: String,
    private val userAgent: String = "TordaVan-Android",
    private val http: OkHttpClient = defaultClient(),
) {
    /** Base origin with no trailing slash. */
    val base: String = base.trimEnd('/')

    /** Absolute web URL for a server-relative path; absolute URLs pass through. */
    fun web(path: String): String = if (path.startsWith("http")) path else base + path

    private fun url(path: String, query: Map<String, String> = emptyMap()): String {
        // toHttpUrl throws IllegalArgumentException when base plus path is not a valid http or
        // https URL.
        val b = "$base$path".toHttpUrl().newBuilder()
        // Empty values are dropped rather than sent as "k=", so "" means "leave the parameter
        // out". For example, home(event = "x") sends only ev=x.
        query.forEach { (k, v) -> if (v.isNotEmpty()) b.addQueryParameter(k, v) }
        return b.build().toString()
    }

    private suspend fun call(
        method: String,
        path: String,
        body: String? = null,
        query: Map<String, String> = emptyMap(),
    ): String = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url(url(path, query))
            .header(DEVICE_HEADER, device)
            .header("User-Agent", userAgent)
            .header("Accept", "application/json")
        // GET and DELETE never carry a body, even when one is passed.
        when (method) {
            "GET" -> req.get()
            "DELETE" -> req.delete()
            else -> req.method(method, (body ?: "{}").toRequestBody(JSON_TYPE))
        }
        // execute() blocks, which is why this runs on Dispatchers.IO. use() closes the response on
        // every path, including the throw.
        http.newCall(req.build()).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // The error body may not be JSON, or may have no error field. A decode failure
                // becomes null here, and the message falls back to "HTTP <code>", such as "HTTP
                // 502".
                val msg = runCatching { json.decodeFromString<Ok>(text).error }.getOrNull()
                throw ApiException(resp.code, msg.takeUnless { it.isNullOrBlank() } ?: "HTTP ${resp.code}")
            }
            text
        }
    }

    /**
     * Reified T lets the call pick T's serializer without passing it in.
     */
    private suspend inline fun <reified T> get(
        path: String,
        query: Map<String, String> = emptyMap(),
    ): T = json.decodeFromString(call("GET", path, query = query))

    // ── READ ────────────────────────────────────────────────────────────────

    /** Home screen data; empty [filter] / [event] are left out of the query. */
    suspend fun home(filter: String = "", event: String = ""): Home =
        get("/api/v1/home", mapOf("filter" to filter, "ev" to event))

    /** Server tapes. */
    suspend fun tapes(): Tapes = get("/api/v1/tapes")

    /** One market by [code]; [event] is sent as `ev` when not empty. */
    suspend fun market(code: String, event: String = ""): MarketChat =
        get("/api/v1/markets/$code", mapOf("ev" to event))

    /** Thread for one symbol. */
    suspend fun thread(symbol: String): Thread = get("/api/v1/threads/$symbol")

    /** Macro series; [category] filters to one group, "" = all. */
    suspend fun macro(category: String = ""): Macro =
        get("/api/v1/macro", mapOf("cat" to category))

    /** Commodity quotes. */
    suspend fun commodities(): Commodities = get("/api/v1/commodities")

    /** This device's holdings. */
    suspend fun holdings(): Holdings = get("/api/v1/holdings")

    /** TV listing. */
    suspend fun tv(): Tv = get("/api/v1/tv")

    /** Data source status. */
    suspend fun sources(): Sources = get("/api/v1/sources")

    /** One news story in detail. */
    suspend fun drill(id: Long): NewsDrill = get("/api/v1/news/$id")

    /** The AI analysis of news story [id]. */
    suspend fun analysis(id: Long): NewsAnalysis = get("/api/v1/news/$id/analysis")

    /** Release info. */
    suspend fun release(): Release = get("/api/v1/release")

    /** Asks question [q] about [thread]. */
    suspend fun ask(thread: String, q: String): AskResult =
        json.decodeFromString(
            call("POST", "/api/v1/ask", buildJsonObject {
                put("thread", thread)
                put("q", q)
            }.toString())
        )

    // ── WRITE ───────────────────────────────────────────────────────────────

    suspend fun watch(symbol: String, name: String = ""): Ok =
        json.decodeFromString(call("POST", "/api/v1/watch", buildJsonObject {
            // Unlike query parameters, body fields are always sent, so an empty name goes out as
            // "".
            put("symbol", symbol); put("name", name)
        }.toString()))

    suspend fun unwatch(symbol: String): Ok =
        json.decodeFromString(call("DELETE", "/api/v1/watch/$symbol"))

    suspend fun addHolding(symbol: String, quantity: Double, avgCost: Double = 0.0, name: String = ""): Ok =
        json.decodeFromString(call("POST", "/api/v1/holdings", buildJsonObject {
            put("symbol", symbol); put("quantity", quantity)
            put("avg_cost", avgCost); put("name", name)
        }.toString()))

    suspend fun removeHolding(symbol: String): Ok =
        json.decodeFromString(call("DELETE", "/api/v1/holdings/$symbol"))

    /** Subscribes [email] with time zone [tz]. */
    suspend fun subscribe(email: String, tz: String): Ok =
        json.decodeFromString(call("POST", "/api/v1/subscribe", buildJsonObject {
            put("email", email); put("tz", tz)
        }.toString()))

    companion object {
        const val DEFAULT_BASE = "https://newsfeed.example"
        const val DEVICE_HEADER = "X-CT-Device"

        // One shared Json instance: tolerant decoding.
        val json = Json {
            ignoreUnknownKeys = true
            // A missing nullable field without a default decodes as null.
            explicitNulls = false
            // A null or unknown enum value for a field that has a default takes that default
            // instead of failing.
            coerceInputValues = true
        }

        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .build()

        /** Device-id format check: 16 to 64 of A-Z, a-z, 0-9, '_' or '-'. */
        fun validDevice(id: String): Boolean = id.matches(Regex("^[A-Za-z0-9_-]{16,64}$"))
    }
}
