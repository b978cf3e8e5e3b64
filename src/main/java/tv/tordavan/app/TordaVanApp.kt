package tv.tordavan.app

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Base64
import java.security.SecureRandom
import tv.tordavan.client.Api

class TordaVanApp : Application() {
  lateinit var api: Api
    private set

  override fun onCreate() {
    super.onCreate()
    api = newApi("https://tordavan.tv")
  }

  /** Rebuilds the client only for a non-blank base that differs from the current one. */
  fun useBase(base: String) {
    if (base.isNotBlank() && base != api.base) api = newApi(base)
  }

  private fun newApi(base: String) =
    Api(base, deviceId(this), "TordaVan-Android/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})")

  companion object {
    /** Stable per-install id; a missing or invalid stored id is replaced by a fresh random one. */
    fun deviceId(ctx: Context): String {
      val prefs = ctx.getSharedPreferences("tordavan", MODE_PRIVATE)
      prefs.getString("device", null)?.takeIf(Api::validDevice)?.let { return it }
      // 18 random bytes encode to exactly 24 Base64 characters with no padding, so a fresh id is
      // "android-" plus 24 URL-safe characters.
      val bytes = ByteArray(18).also { SecureRandom().nextBytes(it) }
      val id = "android-" + Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
      // apply() saves in the background, so the id is returned before it is written to disk.
      prefs.edit().putString("device", id).apply()
      return id
    }
  }
}
