/*
 * Gson deserializer that turns a JSON object's "data" and "included" members into a new instance
 * of the CommunicationStructure subclass given to the constructor. Each member may be an array,
 * read as a list of BaseResource, or a single object, which is wrapped in a one-element list. The
 * instance is created through the class's no-argument constructor. parseStructure is public and
 * overridable, so a subclass can reuse it and then read further members from the same object.
 */
package app.core;

import at.dradatro.server.comm.resources.data.jsonapi.v1.BaseResource;
import at.dradatro.server.comm.resources.data.jsonapi.v1.CommunicationStructure;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommunicationStructureDeserializer<T extends CommunicationStructure> implements JsonDeserializer {
    /**
     * The anonymous TypeToken subclass keeps the generic List<BaseResource> type at runtime, so
     * the context deserializes each element as a BaseResource.
     */
    private static final Type listType = new TypeToken<List<BaseResource>>() {
    }.getType();
    private final Class<T> structureClass;

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Delegates to parseStructure; a subclass that overrides parseStructure changes what this
        // returns.
        return parseStructure(jsonElement, type, jsonDeserializationContext);
    }

    public CommunicationStructureDeserializer(Class<T> cls) {
        // The class is instantiated reflectively in parseStructure, so a null class is refused
        // here rather than failing later.
        if (cls == null) {
            throw new IllegalArgumentException("type must not be null!");
        }
        this.structureClass = cls;
    }

    public T parseStructure(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A Java null gives null without creating an instance. Any element that is not a
        // JsonObject, including JsonNull, throws ClassCastException at the casts below.
        if (jsonElement == null) {
            return null;
        }
        CommunicationStructure communicationStructure;
        try {
            // Needs an accessible no-argument constructor; any failure, such as an abstract class
            // or a private constructor, is rethrown wrapped in a RuntimeException.
            communicationStructure = this.structureClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("can not create instance (empty constructor) of type: " + this.structureClass, e);
        }
        // Defaults to empty lists, so data and included are set to an empty list, never null, when
        // a member is missing, is JSON null or is a primitive.
        List<BaseResource> list = Collections.emptyList();
        List<BaseResource> list2 = Collections.emptyList();
        JsonElement jsonElement2 = ((JsonObject) jsonElement).get("data");
        if (jsonElement2 != null) {
            if (jsonElement2.isJsonArray()) {
                // An array is deserialized as a whole through listType, so each element goes
                // through whatever adapter the context has for BaseResource.
                list = (List) jsonDeserializationContext.deserialize(jsonElement2, listType);
            } else if (jsonElement2.isJsonObject()) {
                BaseResource baseResource = (BaseResource) jsonDeserializationContext.deserialize(jsonElement2, BaseResource.class);
                // A single object becomes a mutable one-element list, unlike the immutable empty
                // default.
                list = new LinkedList();
                list.add(baseResource);
            }
        }
        communicationStructure.setData(list);
        JsonElement jsonElement3 = ((JsonObject) jsonElement).get("included");
        if (jsonElement3 != null) {
            if (jsonElement3.isJsonArray()) {
                list2 = (List) jsonDeserializationContext.deserialize(jsonElement3, listType);
            } else if (jsonElement3.isJsonObject()) {
                BaseResource baseResource2 = (BaseResource) jsonDeserializationContext.deserialize(jsonElement3, BaseResource.class);
                list2 = new LinkedList();
                list2.add(baseResource2);
            }
        }
        communicationStructure.setIncluded(list2);
        return (T) communicationStructure;
    }
}
