/*
 * Converts LicenseItem objects to and from JSON objects with thirteen nullable keys. fromJson
 * matches each key to an index in options and reads its value through one of two shared value
 * adapters. It also records in a bit mask which keys appeared. toJson writes every key in the same
 * fixed order. When every key was seen, the plain constructor is called; otherwise the cached
 * reflective constructor receives the mask, so absent properties keep LicenseItem's own defaults.
 * The order of options, the when branches and the mask bits must stay aligned.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LicenseItemJsonAdapter(moshi: Moshi) : JsonAdapter<LicenseItem>() {
    /**
     * The position in this list is the index selectName returns, so it must match the when
     * branches and mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "password", "licenseKey", "productId", "productTitle", "appName", "buyerName", "phone", "days", "startDate", "expiresAt", "status")

    /**
     * One adapter serves every String property; "id" only names the property in error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * The boxed Int type lets a JSON null for days map to null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "days")

    /**
     * Looked up lazily on the first partial object and volatile, so other threads see the stored
     * reference; a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LicenseItem>? = null

    /**
     * A capacity of 33 equals the length of the label built below.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("LicenseItem").append(')')
    }

    override fun fromJson(reader: JsonReader): LicenseItem {
        var localId: String? = null
        var localUsername: String? = null
        var localPassword: String? = null
        var localLicenseKey: String? = null
        var localProductId: String? = null
        var localProductTitle: String? = null
        var localAppName: String? = null
        var localBuyerName: String? = null
        var localPhone: String? = null
        var localDays: Int? = null
        var localStartDate: String? = null
        var localExpiresAt: String? = null
        var localStatus: String? = null
        // Every bit starts set, and reading option n clears bit n, so a bit still set means that
        // key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    localId = this.nullableStringAdapter.fromJson(reader)
                    // -2 is ~1, which clears bit 0; an explicit JSON null still clears the bit, so
                    // null is passed instead of the default.
                    mask0 = mask0 and -2
                }
                1 -> {
                    localUsername = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    localPassword = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    localLicenseKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
                4 -> {
                    localProductId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -17
                }
                5 -> {
                    localProductTitle = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -33
                }
                6 -> {
                    localAppName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -65
                }
                7 -> {
                    localBuyerName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -129
                }
                8 -> {
                    localPhone = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -257
                }
                9 -> {
                    localDays = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -513
                }
                10 -> {
                    localStartDate = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -1025
                }
                11 -> {
                    localExpiresAt = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -2049
                }
                12 -> {
                    localStatus = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -4097
                }
            }
        }
        reader.endObject()
        // -8192 is ~0x1FFF, meaning all thirteen low bits are cleared and every key was present.
        // Example: with only id and days, -1 and -2 and -513 gives -514, so the reflective path
        // runs.
        if (mask0 == -8192) {
            return LicenseItem(localId, localUsername, localPassword, localLicenseKey, localProductId, localProductTitle, localAppName, localBuyerName, localPhone, localDays, localStartDate, localExpiresAt, localStatus)
        } else {
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // This is Kotlin's default-argument constructor: the thirteen properties, then an
                // int mask whose set bits request each parameter's default, then a marker type.
                localConstructor = LicenseItem::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // mask0 selects which arguments are replaced by defaults; the trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(localId, localUsername, localPassword, localLicenseKey, localProductId, localProductTitle, localAppName, localBuyerName, localPhone, localDays, localStartDate, localExpiresAt, localStatus, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LicenseItem?) {
        if (value_ == null) {
            // Null input is rejected here, so nullable callers must wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order; whether null values appear in the output depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        this.nullableStringAdapter.toJson(writer, value_.id)
        writer.name("username")
        this.nullableStringAdapter.toJson(writer, value_.username)
        writer.name("password")
        this.nullableStringAdapter.toJson(writer, value_.password)
        writer.name("licenseKey")
        this.nullableStringAdapter.toJson(writer, value_.licenseKey)
        writer.name("productId")
        this.nullableStringAdapter.toJson(writer, value_.productId)
        writer.name("productTitle")
        this.nullableStringAdapter.toJson(writer, value_.productTitle)
        writer.name("appName")
        this.nullableStringAdapter.toJson(writer, value_.appName)
        writer.name("buyerName")
        this.nullableStringAdapter.toJson(writer, value_.buyerName)
        writer.name("phone")
        this.nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("days")
        this.nullableIntAdapter.toJson(writer, value_.days)
        writer.name("startDate")
        this.nullableStringAdapter.toJson(writer, value_.startDate)
        writer.name("expiresAt")
        this.nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.name("status")
        this.nullableStringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
