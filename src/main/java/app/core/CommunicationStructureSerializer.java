/*
 * Gson serializer that writes a CommunicationStructure as a JSON object with "data" and "included"
 * members. Each member is an array when the structure reports hasManyData or hasManyIncluded, and
 * otherwise a single object built from the first list element. In the single case a null or empty
 * list leaves the member out altogether.
 */
package app.core;

import at.dradatro.server.comm.resources.data.jsonapi.v1.BaseResource;
import at.dradatro.server.comm.resources.data.jsonapi.v1.CommunicationStructure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class CommunicationStructureSerializer<T extends CommunicationStructure<?, ?>> implements JsonSerializer {
    private final Type listType = new TypeToken<List<BaseResource>>() {
    }.getType();

    @Override
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext) {
        CommunicationStructure communicationStructure = (CommunicationStructure) obj;
        // A null structure yields null.
        if (communicationStructure == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // In the many case the whole list is written as it is, so an empty list becomes an empty
        // array rather than being left out.
        if (communicationStructure.hasManyData()) {
            jsonObject.add("data", jsonSerializationContext.serialize(communicationStructure.getData(), this.listType));
        } else if (communicationStructure.getData() != null && !communicationStructure.getData().isEmpty()) {
            // Only element 0 is written. For example, three resources with hasManyData false
            // produce a single "data" object, and the other two are dropped.
            jsonObject.add("data", jsonSerializationContext.serialize((BaseResource) communicationStructure.getData().get(0), BaseResource.class));
        }
        if (communicationStructure.hasManyIncluded()) {
            jsonObject.add("included", jsonSerializationContext.serialize(communicationStructure.getIncluded(), this.listType));
        } else if (communicationStructure.getIncluded() != null && !communicationStructure.getIncluded().isEmpty()) {
            jsonObject.add("included", jsonSerializationContext.serialize((BaseResource) communicationStructure.getIncluded().get(0), BaseResource.class));
        }
        return jsonObject;
    }
}
