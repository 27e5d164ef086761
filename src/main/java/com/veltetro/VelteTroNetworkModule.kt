/*
 * Exposes native helpers to JS under the name VelteTroNetwork. tapPayRequest builds a URL and
 * headers, sends the call asynchronously on a shared OkHttp client, and settles its promise from
 * OkHttp's callback with the status and body. finishApp and moveTaskToBack act on the current
 * activity on the UI thread and reject when there is none.
 */
package com.veltetro

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Forwards API requests from RN to OkHttp.
 */
class VelteTroNetworkModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * One client per module instance; connect, read and write each time out after 45 seconds.
     */
    private val client =
        OkHttpClient.Builder()
            .connectTimeout(45, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(45, TimeUnit.SECONDS)
            .build()

    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    override fun getName(): String = "VelteTroNetwork"

    @ReactMethod
    fun tapPayRequest(
        apiBase: String,
        bearerToken: String,
        method: String,
        path: String,
        bodyJson: String?,
        promise: Promise,
    ) {
        // Example: apiBase "api/v1//" becomes "api/v1", and path "orders" becomes "/orders",
        // giving "api/v1/orders".
        val base = apiBase.trim().trimEnd('/')
        val p = if (path.startsWith("/")) path else "/$path"
        val url = "$base$p"
        val token = bearerToken.trim()
        // The method is matched case-insensitively, so "post" is treated as "POST".
        val m = method.uppercase()

        val reqBuilder =
            Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer $token")

        val request =
            when (m) {
                "GET" -> reqBuilder.get().build()
                "POST" -> {
                    // A null or blank body is sent as an empty JSON object.
                    val json = bodyJson?.takeIf { it.isNotBlank() } ?: "{}"
                    val body = json.toRequestBody(jsonMedia)
                    reqBuilder.addHeader("Content-Type", "application/json").post(body).build()
                }
                else -> {
                    // Any other method, such as PUT, is rejected before a request is made.
                    promise.reject("E_METHOD", "Unsupported HTTP method: $method", null as Throwable?)
                    return
                }
            }

        // enqueue returns at once, and the callbacks run on an OkHttp thread, not the caller's.
        client.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    promise.reject("E_NETWORK", e.message ?: "Network failure", e)
                }

                // Every HTTP status, 4xx and 5xx included, resolves here; JS must check status
                // itself.
                override fun onResponse(call: Call, response: Response) {
                    try {
                        // use closes the response even when reading the body throws.
                        response.use { r ->
                            val text = r.body?.string().orEmpty()
                            val map = Arguments.createMap()
                            map.putInt("status", r.code)
                            map.putString("body", text)
                            promise.resolve(map)
                        }
                    } catch (e: Exception) {
                        // This is reached when reading the body or building the map fails, after
                        // the request itself succeeded.
                        promise.reject("E_READ", e.message, e)
                    }
                }
            },
        )
    }

    /**
     * Finishes every activity in this app's task.
     */
    @ReactMethod
    fun finishApp(promise: Promise) {
        val ctx = reactApplicationContext
        val act = ctx.currentActivity
        if (act == null) {
            promise.reject("E_NO_ACTIVITY", "No activity", null as Throwable?)
            return
        }
        // finishAffinity must run on the UI thread; the promise below resolves without waiting for
        // it.
        act.runOnUiThread {
            act.finishAffinity()
        }
        promise.resolve(null)
    }

    /** Moves this app's task to the back of the activity stack. */
    @ReactMethod
    fun moveTaskToBack(promise: Promise) {
        val ctx = reactApplicationContext
        val act = ctx.currentActivity
        if (act == null) {
            promise.reject("E_NO_ACTIVITY", "No activity", null as Throwable?)
            return
        }
        act.runOnUiThread {
            // true lets this work from any activity in the task, not just the root; a false result
            // becomes a rejection.
            val ok = act.moveTaskToBack(true)
            if (!ok) {
                promise.reject("E_MOVE_TASK", "moveTaskToBack failed", null as Throwable?)
                return@runOnUiThread
            }
            promise.resolve(null)
        }
    }
}
