/*
 * Gson adapter that lets a value declared as an interface go through JSON and back. Serialization
 * writes the value under its runtime class, so the concrete fields are emitted, and falls back to
 * the declared type for null. Deserialization always builds the single implementation class given
 * to the factory, because the JSON carries no type tag.
 */
package com.vallenex.android.offline;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** Interface serializer for {@link Gson}. */
public final class GsonInterfaceSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    private final Class<T> implementationClass;

    private GsonInterfaceSerializer(Class<T> implementationClass) {
        this.implementationClass = implementationClass;
    }

    @Override
    public JsonElement serialize(T influencingEntity, Type type, JsonSerializationContext context) {
        Type implType = influencingEntity != null ? influencingEntity.getClass() : type;
        return context.serialize(influencingEntity, implType);
    }

    @Override
    public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // The requested type is ignored, so each registration must name an implementation whose
        // fields match the JSON written above.
        return context.deserialize(json, implementationClass);
    }

    /** Creates a new interface serializer for the provided implementation type. */
    public static <T> GsonInterfaceSerializer<T> interfaceSerializer(Class<T> implementationClass) {
        return new GsonInterfaceSerializer<T>(implementationClass);
    }
}
