/*
 * Converts ImportMode values to and from Gson JSON objects. The type field names the mode, and
 * Smart also carries a size field. Serialization writes one shape per subtype. Deserialization
 * reads type first and reads size only for smart.
 */
package com.gallavio.client.source.scanner

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ImportModeTypeConverter : JsonSerializer<ImportMode>, JsonDeserializer<ImportMode>{

    companion object {
        const val TYPE = "type"
        const val SIZE = "size"
        const val SMART: String = "smart"
        const val ALL: String = "all"
        const val NONE: String = "none"
    }

    override fun serialize(src: ImportMode, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        var obj: JsonObject = JsonObject()
        when (src) {
            is ImportMode.Smart -> {
                obj.add(TYPE, JsonPrimitive(SMART))
                // For example, Smart(500) becomes {"type":"smart","size":500}.
                obj.add(SIZE, JsonPrimitive(src.size))
            }

            is ImportMode.All -> {
                obj.add(TYPE, JsonPrimitive(ALL))
            }

            is ImportMode.None -> {
                obj.add(TYPE, JsonPrimitive(NONE))
            }
        }
        return obj
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ImportMode {
        // This throws if the element is not an object or has no type field. Any type string other
        // than smart or all, including none and unknown strings, maps to None.
        val type = json.asJsonObject.get(TYPE).asString
        return when (type) {
            SMART -> {
                // A smart object without a size field makes get return null, and the asLong call
                // then fails.
                val size = json.asJsonObject.get(SIZE).asLong
                return ImportMode.Smart(size)
            }

            ALL -> {
                ImportMode.All
            }

            else -> {
                ImportMode.None
            }
        }
    }
}
