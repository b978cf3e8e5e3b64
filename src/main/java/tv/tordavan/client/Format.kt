package tv.tordavan.client

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Small formatting helpers. */
object Format {
    /** Signed percent: +3.2%, -1.5%, 0.0%. */
    fun pct(v: Double, digits: Int = 1): String {
        val s = "%." + digits + "f"
        val abs = String.format(java.util.Locale.US, s, kotlin.math.abs(v))
        val sign = when {
            // A sign is added only when the rounded text is nonzero, so -0.04 at one digit prints
            // "0.0%", not "-0.0%".
            v > 0 && abs.trimEnd('0', '.').isNotEmpty() && abs != zero(digits) -> "+"
            v < 0 && abs != zero(digits) -> "-"
            else -> ""
        }
        return "$sign$abs%"
    }

    /** The formatted zero for [digits] decimals, e.g. "0.0". */
    private fun zero(digits: Int): String = if (digits != 0) "0." + "0".repeat(digits) else "0"

    fun money(v: Double, ccy: String = "EUR"): String {
        val sym = when (ccy.uppercase()) { "EUR" -> "€"; "GBP" -> "£"; "USD" -> "$"; else -> "" }
        val n = String.format(java.util.Locale.US, "%,.0f", v)
        // Unknown codes follow the number: "1,234 CHF".
        return if (sym.isNotEmpty()) "$sym$n" else "$n $ccy"
    }

    fun price(v: Double): String = when {
        v <= 0 -> "–"
        v >= 1000 -> String.format(java.util.Locale.US, "%,.0f", v)
        v >= 10 -> String.format(java.util.Locale.US, "%.2f", v)
        else -> String.format(java.util.Locale.US, "%.4f", v)
    }

    /** Pick up to 3 uppercase letters from a name, or "?" when it has no words. */
    fun initials(name: String): String {
        val words = name.replace("[^\\p{L}\\p{N} ]".toRegex(), " ").split(" ").filter { it.isNotBlank() }
        if (words.isEmpty()) return "?"
        if (words.size == 1) return words[0].take(3).uppercase()
        // With several words, only the first two count: "New York City" gives "NY".
        return (words[0].take(1) + words[1].take(1)).uppercase()
    }

    /** Format an RFC3339 instant as a 24-hour clock ("20:30") in [zone]. */
    fun clock(rfc3339: String, zone: ZoneId = ZoneId.systemDefault()): String = try {
        val t = OffsetDateTime.parse(rfc3339)
        // Year 1 or earlier yields "", as does unparsable input.
        if (t.year <= 1) "" else t.atZoneSameInstant(zone).format(DateTimeFormatter.ofPattern("HH:mm"))
    } catch (_: Exception) { "" }

    /** Stable bucket 0..7 derived from [key]. */
    fun hue(key: String): Int {
        var h = 0
        // Masking keeps h non-negative, so h % 8 stays in 0..7; "ab" gives 97*31+98 = 3105, bucket
        // 1.
        for (c in key) h = (h * 31 + c.code) and 0x7fffffff
        return h % 8
    }
}
