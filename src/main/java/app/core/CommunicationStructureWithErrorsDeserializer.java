/*
 * Extends the structure deserializer to also read a top-level "errors" member into a list of
 * CommunicationError, after the parent has filled in data and included. Both deserialize and
 * parseStructure go through parseErrors, so a caller of either one gets the errors too. The class
 * passed to the constructor must be a CommunicationStructureWithErrors type, or the cast in
 * parseErrors throws.
 */
package app.core;

import at.dradatro.server.comm.resources.data.jsonapi.v1.CommunicationError;
import at.dradatro.server.comm.resources.data.jsonapi.v1.CommunicationStructure;
import at.dradatro.server.comm.resources.data.jsonapi.v1.CommunicationStructureWithErrors;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunicationStructureWithErrorsDeserializer<T extends CommunicationStructureWithErrors> extends CommunicationStructureDeserializer {
    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return parseErrors(jsonElement, type, jsonDeserializationContext);
    }

    @Override
    public final CommunicationStructure parseStructure(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Overridden so that code calling parseStructure on this deserializer, not just
        // deserialize, also gets errors filled in.
        return parseErrors(jsonElement, type, jsonDeserializationContext);
    }

    /**
     * The raw Class goes to the parent unchecked; its type is only tested by the cast in
     * parseErrors.
     */
    public CommunicationStructureWithErrorsDeserializer(Class cls) {
        super(cls);
    }

    private T parseErrors(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The explicit super call is required: a plain parseStructure call would dispatch to the
        // override above and recurse without end.
        CommunicationStructureWithErrors communicationStructureWithErrors = (CommunicationStructureWithErrors) super.parseStructure(jsonElement, type, jsonDeserializationContext);
        // The parent returns null only for a null element, so null input yields null here as well.
        if (communicationStructureWithErrors == null) {
            return null;
        }
        // A missing, JSON null or primitive "errors" member leaves an empty list rather than null.
        List<CommunicationError> errorList = Collections.emptyList();
        JsonElement jsonElement2 = ((JsonObject) jsonElement).get("errors");
        if (jsonElement2 != null) {
            if (jsonElement2.isJsonArray()) {
                JsonArray asJsonArray = jsonElement2.getAsJsonArray();
                // The list is presized to the array length, and each element is deserialized on
                // its own as a CommunicationError.
                errorList = new ArrayList(asJsonArray.size());
                for (JsonElement errorElement : asJsonArray) {
                    errorList.add((CommunicationError) jsonDeserializationContext.deserialize(errorElement, CommunicationError.class));
                }
            } else if (jsonElement2.isJsonObject()) {
                // A single error object is accepted and wrapped in a one-element list.
                errorList = new ArrayList(1);
                errorList.add((CommunicationError) jsonDeserializationContext.deserialize(jsonElement2, CommunicationError.class));
            }
        }
        communicationStructureWithErrors.setErrors(errorList);
        return (T) communicationStructureWithErrors;
    }
}
