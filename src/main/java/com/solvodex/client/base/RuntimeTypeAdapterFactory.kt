/*
 * Maps a base type and its registered subtypes to JSON through a label field. Reading parses a
 * tree, picks the subtype's delegate by its label and converts the tree. Writing finds the label
 * from the value's exact class and writes it first. create copies the labels as they stand when
 * Gson asks, so register every subtype before use.
 */
package com.solvodex.client.base

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads a class hierarchy whose JSON objects name their subtype in one field, e.g.
 * {"status": "created", ...} read as the subtype registered with the label "created". Only the
 * base type is handled: asking Gson for a subtype directly reads it as a plain class. The label
 * field stays in the object, so a subtype may also declare it.
 */
class RuntimeTypeAdapterFactory<T : Any> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String,
) : TypeAdapterFactory {

    private val labelToSubtype = LinkedHashMap<String, Class<out T>>()
    private val subtypeToLabel = LinkedHashMap<Class<*>, String>()

    fun registerSubtype(type: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        // A repeated type or label throws, which keeps both maps one-to-one.
        require(type !in subtypeToLabel && label !in labelToSubtype) { "types and labels must be unique" }
        labelToSubtype[label] = type
        subtypeToLabel[type] = label
        return this
    }

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        // Null lets Gson try other factories; only the exact base class matches.
        if (type.rawType != baseType) return null

        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        // getDelegateAdapter skips this factory, so each subtype uses the adapter Gson would pick
        // without it.
        val labelToDelegate = labelToSubtype.mapValues { (_, subtype) ->
            gson.getDelegateAdapter(this, TypeToken.get(subtype))
        }

        // nullSafe reads JSON null as null and writes null values without calling these methods.
        return object : TypeAdapter<R>() {
            override fun read(reader: JsonReader): R {
                val element = elementAdapter.read(reader)
                // A missing or non-primitive label throws; a numeric label is matched by its
                // string form.
                val label = element.asJsonObject.get(typeFieldName)
                    ?.takeIf { it.isJsonPrimitive }?.asString
                    ?: throw JsonParseException("cannot read ${baseType.name}: no field named $typeFieldName")
                val delegate = labelToDelegate[label]
                    ?: throw JsonParseException("cannot read ${baseType.name}: no subtype registered as \"$label\"")
                @Suppress("UNCHECKED_CAST")
                return delegate.fromJsonTree(element) as R
            }

            override fun write(out: JsonWriter, value: R) {
                // A subclass of a registered subtype has no label of its own and fails here.
                val subtype = (value as Any).javaClass
                val label = subtypeToLabel[subtype]
                    ?: throw JsonParseException("cannot write ${subtype.name}: it is not a registered subtype")
                @Suppress("UNCHECKED_CAST")
                val delegate = gson.getDelegateAdapter(this@RuntimeTypeAdapterFactory, TypeToken.get(subtype)) as TypeAdapter<Any>
                val json = JsonObject()
                json.addProperty(typeFieldName, label)
                // The delegate's own label field is dropped, so the registered label appears once
                // and first.
                delegate.toJsonTree(value).asJsonObject.entrySet()
                    .filter { it.key != typeFieldName }
                    .forEach { json.add(it.key, it.value) }
                elementAdapter.write(out, json)
            }
        }.nullSafe()
    }

    companion object {
        fun <T : Any> of(baseType: Class<T>, typeFieldName: String): RuntimeTypeAdapterFactory<T> =
            RuntimeTypeAdapterFactory(baseType, typeFieldName)
    }
}
