package com.solvodex.client.analytics_cp.data.db.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

/**
 * Reads a JSON object into a map the way Gson does, except that whole numbers come back as Int (or
 * Long when they do not fit) instead of Double. Nested objects and arrays are read the same way.
 */
class MapDeserializerDoubleAsIntFix : JsonDeserializer<Map<String, Any?>> {

    /**
     * Expects a JSON object; any other top-level value fails this cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Map<String, Any?> = read(json) as Map<String, Any?>

    private fun read(json: JsonElement): Any? = when {
        json.isJsonNull -> null
        json.isJsonObject -> LinkedHashMap<String, Any?>().also { map ->
            json.asJsonObject.entrySet().forEach { (key, value) -> map[key] = read(value) }
        }
        json.isJsonArray -> json.asJsonArray.map { read(it) }
        else -> readPrimitive(json.asJsonPrimitive)
    }

    private fun readPrimitive(primitive: JsonPrimitive): Any = when {
        primitive.isBoolean -> primitive.asBoolean
        primitive.isString -> primitive.asString
        else -> {
            val number = primitive.asBigDecimal
            when {
                // Fractions stay Double: 2.50 strips to 2.5 with scale 1. 3.0 strips to 3 with
                // scale 0 and goes on to become Int 3.
                number.stripTrailingZeros().scale() > 0 -> number.toDouble()
                // bitLength leaves out the sign, so a value below 32 fits Int. 2147483647 stays
                // Int, while 3000000000 has bitLength 32 and becomes Long.
                number.toBigInteger().bitLength() < 32 -> number.toInt()
                number.toBigInteger().bitLength() < 64 -> number.toLong()
                else -> number.toDouble()
            }
        }
    }
}
