/*
 * Reads and writes LoginRequest using a single non-null String adapter for all three keys.
 * fromJson rejects a JSON null for any key. After the object ends, it also rejects a missing
 * username or password. Only productId, which has a default, is tracked in the mask. If productId
 * was read, the constructor is called directly; otherwise the cached default-argument constructor
 * supplies its default.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password", "productId")

    /**
     * Each result is still checked for null after every read, so a JSON null raises an error
     * naming the key.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")

    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): LoginRequest {
        var localUsername: String? = null
        var localPassword: String? = null
        var localProductId: String? = null
        // Only bit 2 (productId) is ever cleared, because username and password have no defaults
        // to request.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    localUsername = this.stringAdapter.fromJson(reader)
                    // A key that is present but null fails at once, while an absent key is caught
                    // after the loop.
                    if (localUsername == null) {
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                1 -> {
                    localPassword = this.stringAdapter.fromJson(reader)
                    if (localPassword == null) {
                        throw Util.unexpectedNull("password", "password", reader)
                    }
                }
                2 -> {
                    localProductId = this.stringAdapter.fromJson(reader)
                    if (localProductId == null) {
                        throw Util.unexpectedNull("productId", "productId", reader)
                    }
                    mask0 = mask0 and -5
                }
            }
        }
        reader.endObject()
        // -5 is ~4, meaning productId was read; the required keys are still checked because the
        // mask says nothing about them.
        if (mask0 == -5) {
            if (localUsername == null) {
                throw Util.missingProperty("username", "username", reader)
            }
            if (localPassword == null) {
                throw Util.missingProperty("password", "password", reader)
            }
            // The cast holds because bit 2 is cleared only after productId passed its null check.
            return LoginRequest(localUsername, localPassword, localProductId as String)
        } else {
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The constructor is looked up and cached before the required-key checks, so it is
                // cached even when the input then fails.
                localConstructor = LoginRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            if (localUsername == null) {
                throw Util.missingProperty("username", "username", reader)
            }
            if (localPassword == null) {
                throw Util.missingProperty("password", "password", reader)
            }
            // With mask -1, productId is null here and is replaced by the declared default.
            return localConstructor.newInstance(localUsername, localPassword, localProductId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
        if (value_ == null) {
            // Nullable values need the nullSafe() wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        this.stringAdapter.toJson(writer, value_.username)
        writer.name("password")
        this.stringAdapter.toJson(writer, value_.password)
        writer.name("productId")
        this.stringAdapter.toJson(writer, value_.productId)
        writer.endObject()
    }
}
