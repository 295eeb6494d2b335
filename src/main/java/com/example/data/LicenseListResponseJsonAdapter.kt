/*
 * Reads and writes LicenseListResponse and delegates the licenses array to the list adapter
 * obtained from Moshi. fromJson clears one mask bit for each key it sees. If all three keys
 * appeared, the constructor is called directly. Otherwise the cached default-argument constructor
 * is used, so missing keys fall back to false, 0 and null.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LicenseListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LicenseListResponse>() {
    /**
     * Indices 0 to 2 match the when branches and the mask values -2, -3 and -5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "count", "licenses")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

    /**
     * The parameterized List<LicenseItem> type means each element is read by the adapter Moshi
     * supplies for LicenseItem.
     */
    private val nullableListOfLicenseItemAdapter: JsonAdapter<List<LicenseItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, LicenseItem::class.java), emptySet(), "licenses")

    @Volatile
    private var constructorRef: Constructor<LicenseListResponse>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("LicenseListResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LicenseListResponse {
        var localSuccess: Boolean? = null
        var localCount: Int? = null
        var localLicenses: List<LicenseItem>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    localSuccess = this.nullableBooleanAdapter.fromJson(reader)
                    // A JSON null for success still clears the bit, so the object gets null rather
                    // than the false default.
                    mask0 = mask0 and -2
                }
                1 -> {
                    localCount = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    localLicenses = this.nullableListOfLicenseItemAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
            }
        }
        reader.endObject()
        // -8 is ~7, meaning bits 0 to 2 are all cleared. With only success present, the mask is
        // -2, so count defaults to 0 and licenses to null.
        if (mask0 == -8) {
            return LicenseListResponse(localSuccess, localCount, localLicenses)
        } else {
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The boxed Boolean and Int types match the nullable properties; the last two
                // parameters are the default mask and the marker.
                localConstructor = LicenseListResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(localSuccess, localCount, localLicenses, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LicenseListResponse?) {
        if (value_ == null) {
            // Nullable values need the nullSafe() wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        this.nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("count")
        this.nullableIntAdapter.toJson(writer, value_.count)
        writer.name("licenses")
        this.nullableListOfLicenseItemAdapter.toJson(writer, value_.licenses)
        writer.endObject()
    }
}
