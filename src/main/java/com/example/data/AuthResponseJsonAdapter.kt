/*
 * Converts between JSON objects and AuthResponse with Moshi, one key per property. fromJson reads
 * keys in any order through the shared options table and records in a bitmask which keys arrived.
 * It then builds the object with the plain constructor, or, when keys are missing, with a
 * reflective defaults constructor cached in constructorRef. toJson writes all seventeen keys back
 * in a fixed order. The options order, the when branches, the mask bits and the constructor
 * parameter list must all stay aligned.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only here, to look up the child adapters once; the only other state
 * is the cached constructor.
 */
class AuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthResponse>() {

    /**
     * selectName returns a matched name's position in this list, so success (0) through licenses
     * (16) is both the branch number in fromJson and the mask bit it clears; a name not listed
     * gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
        "authenticated", "expired", "status", "token", "licenseKey", "daysRemaining", "days",
        "startDate", "expiresAt", "productId", "productTitle", "user", "message", "renewUrl",
        "productMismatch", "licenses")

    /**
     * Shared by all four Boolean properties, just as the String and Int adapters below serve every
     * property of their type.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "status")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "daysRemaining")

    private val nullableUserDataAdapter: JsonAdapter<UserData?> = moshi.adapter(UserData::class.java, emptySet(), "user")

    /**
     * A parameterized Type is needed because the raw List class would not tell Moshi the element
     * type to decode each item with.
     */
    private val nullableListOfLicenseItemAdapter: JsonAdapter<List<LicenseItem>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, LicenseItem::class.java),
        emptySet(), "licenses")

    @Volatile
    private var constructorRef: Constructor<AuthResponse>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthResponse {
        var success: Boolean? = null
        var authenticated: Boolean? = null
        var expired: Boolean? = null
        var status: String? = null
        var token: String? = null
        var licenseKey: String? = null
        var daysRemaining: Int? = null
        var days: Int? = null
        var startDate: String? = null
        var expiresAt: String? = null
        var productId: String? = null
        var productTitle: String? = null
        var user: UserData? = null
        var message: String? = null
        var renewUrl: String? = null
        var productMismatch: Boolean? = null
        var licenses: List<LicenseItem>? = null
        // Starts with all 32 bits set, and each key read clears its own bit 0..16, so a low bit
        // still set afterwards marks an absent property. A key present with a JSON null still
        // clears its bit, so that property becomes null rather than its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1.inv()
                }
                1 -> {
                    authenticated = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0b10.inv()
                }
                2 -> {
                    expired = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0b100.inv()
                }
                3 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1000.inv()
                }
                4 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b10000.inv()
                }
                5 -> {
                    licenseKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b100000.inv()
                }
                6 -> {
                    daysRemaining = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1000000.inv()
                }
                7 -> {
                    days = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0b10000000.inv()
                }
                8 -> {
                    startDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b100000000.inv()
                }
                9 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1000000000.inv()
                }
                10 -> {
                    productId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b10000000000.inv()
                }
                11 -> {
                    productTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b100000000000.inv()
                }
                12 -> {
                    user = nullableUserDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1000000000000.inv()
                }
                13 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b10000000000000.inv()
                }
                14 -> {
                    renewUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0b100000000000000.inv()
                }
                15 -> {
                    productMismatch = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0b1000000000000000.inv()
                }
                16 -> {
                    licenses = nullableListOfLicenseItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0b10000000000000000.inv()
                }
                -1 -> {
                    // Unknown keys are consumed together with their value so the reader is left on
                    // the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was present: call the primary constructor directly
        if (mask0 == 0b11111111111111100000000000000000.toInt()) {
            // Example: when all 17 keys were read, bits 0..16 are cleared and mask0 is 0xFFFE0000,
            // the value tested above, so no defaults are needed.
            return AuthResponse(
                success = success,
                authenticated = authenticated,
                expired = expired,
                status = status,
                token = token,
                licenseKey = licenseKey,
                daysRemaining = daysRemaining,
                days = days,
                startDate = startDate,
                expiresAt = expiresAt,
                productId = productId,
                productTitle = productTitle,
                user = user,
                message = message,
                renewUrl = renewUrl,
                productMismatch = productMismatch,
                licenses = licenses)
        }
        // Otherwise use the synthetic defaults constructor so absent properties get their default values
        val localConstructor = constructorRef ?: AuthResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            String::class.java, UserData::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // Arguments must follow the parameter types looked up above: the 17 values, then mask0,
        // then null in the marker slot; each set bit tells the constructor to replace that
        // argument with its default. Example: a body with only success and token clears bits 0 and
        // 4, so the other 15 properties take AuthResponse's defaults. If AuthResponse gains or
        // reorders a parameter, the lookup list, options, branches and bits must change together,
        // or getDeclaredConstructor throws.
        return localConstructor.newInstance(
            success,
            authenticated,
            expired,
            status,
            token,
            licenseKey,
            daysRemaining,
            days,
            startDate,
            expiresAt,
            productId,
            productTitle,
            user,
            message,
            renewUrl,
            productMismatch,
            licenses,
            mask0,
            null
        )
    }

    /**
     * Writes every key even when its value is null; whether a null is emitted as JSON null or
     * dropped with its name depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AuthResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("authenticated")
        nullableBooleanAdapter.toJson(writer, value_.authenticated)
        writer.name("expired")
        nullableBooleanAdapter.toJson(writer, value_.expired)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("licenseKey")
        nullableStringAdapter.toJson(writer, value_.licenseKey)
        writer.name("daysRemaining")
        nullableIntAdapter.toJson(writer, value_.daysRemaining)
        writer.name("days")
        nullableIntAdapter.toJson(writer, value_.days)
        writer.name("startDate")
        nullableStringAdapter.toJson(writer, value_.startDate)
        writer.name("expiresAt")
        nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.name("productId")
        nullableStringAdapter.toJson(writer, value_.productId)
        writer.name("productTitle")
        nullableStringAdapter.toJson(writer, value_.productTitle)
        writer.name("user")
        nullableUserDataAdapter.toJson(writer, value_.user)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("renewUrl")
        nullableStringAdapter.toJson(writer, value_.renewUrl)
        writer.name("productMismatch")
        nullableBooleanAdapter.toJson(writer, value_.productMismatch)
        writer.name("licenses")
        nullableListOfLicenseItemAdapter.toJson(writer, value_.licenses)
        writer.endObject()
    }
}
