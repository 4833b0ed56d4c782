/*
 * Gson adapter for a relationships object whose member names map to Relationship values with
 * optional data and links. For the member named "image" it also reads an ImageMeta from that
 * member's "meta". Deserializing fills a map keyed by member name, storing null for members that
 * carry no data, meta or links. Serializing walks the map's values and writes each relationship
 * that has a type under that type: as an array when hasMany is set, or as its first data element
 * otherwise. Only data is written back; links and meta are not serialized.
 */
package app.core;

import at.dradatro.server.comm.resources.data.jsonapi.v1.Data;
import at.dradatro.server.comm.resources.data.jsonapi.v1.ImageMeta;
import at.dradatro.server.comm.resources.data.jsonapi.v1.Relationship;
import at.dradatro.server.comm.resources.data.jsonapi.v1.Relationships;
import at.dradatro.server.comm.resources.data.jsonapi.v1.links.AdvancedLink;
import at.dradatro.server.comm.resources.data.jsonapi.v1.links.Link;
import at.dradatro.server.comm.resources.data.jsonapi.v1.links.SimpleLink;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RelationshipsAdapter implements JsonSerializer, JsonDeserializer {
    /**
     * Keeps the generic List<Data> type at runtime, so each array element is deserialized as a
     * Data.
     */
    private static final Type dataListType = new TypeToken<List<Data>>() {
    }.getType();

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Relationships relationships = new Relationships();
        Map<String, Relationship> relationshipMap = new HashMap<>();
        relationships.setRelationship(relationshipMap);
        // getAsJsonObject throws IllegalStateException when the relationships element is not a
        // JSON object.
        Set<Map.Entry<String, JsonElement>> entrySet = jsonElement.getAsJsonObject().entrySet();
        // An empty object leaves the relationships with an empty map.
        if (!(entrySet == null || entrySet.isEmpty())) {
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                String name = entry.getKey();
                // A member with nothing to store still gets a key, with a null value.
                relationshipMap.put(name, parseRelationship(name, entry.getValue(), jsonDeserializationContext));
            }
        }
        return relationships;
    }

    @Override
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext) {
        Relationships relationships = (Relationships) obj;
        JsonObject jsonObject = new JsonObject();
        JsonObject relationshipToJsonObject;
        // The map's keys are ignored; the output is keyed by getType(), so a later relationship
        // with the same type replaces the earlier one in the JsonObject.
        for (Relationship relationship : relationships.getRelationship().values()) {
            if (relationship != null && relationship.getType() != null) {
                boolean hasMany = relationship.hasMany();
                if (relationship == null) {
                    relationshipToJsonObject = null;
                } else {
                    relationshipToJsonObject = new JsonObject();
                    JsonElement jsonArray;
                    if (hasMany) {
                        // In the many case, null data skips the relationship, and empty data is
                        // written as "data": [].
                        if (relationship.getData() == null) {
                            relationshipToJsonObject = null;
                        } else {
                            if (relationship.getData().isEmpty()) {
                                jsonArray = new JsonArray();
                            } else {
                                jsonArray = jsonSerializationContext.serialize(relationship.getData(), dataListType);
                            }
                            relationshipToJsonObject.add("data", jsonArray);
                        }
                    } else if (relationship.getData() == null || relationship.getData().isEmpty()) {
                        relationshipToJsonObject = null;
                    } else {
                        jsonArray = jsonSerializationContext.serialize(relationship.getData().get(0), Data.class);
                        relationshipToJsonObject.add("data", jsonArray);
                    }
                }
                if (relationshipToJsonObject != null) {
                    // Relationships whose JSON was set to null above are left out of the output
                    // entirely.
                    jsonObject.add(relationship.getType(), relationshipToJsonObject);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Builds one Relationship from a member value. A Java null gives null. A value that is not a
     * JSON object, JSON null included, throws at getAsJsonObject.
     */
    private static Relationship parseRelationship(String name, JsonElement jsonElement, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            return null;
        }
        Relationship relationship = new Relationship(name);
        // The member name is compared exactly, so only "image" gets its meta read.
        if ("image".equals(name)) {
            relationship.setMeta((ImageMeta) jsonDeserializationContext.deserialize(jsonElement.getAsJsonObject().get("meta"), ImageMeta.class));
        }
        List<Data> dataList = null;
        JsonElement jsonElement2 = jsonElement.getAsJsonObject().get("data");
        // An absent or JSON null "data" leaves data null rather than empty, which matters for the
        // check at the end.
        if (!(jsonElement2 == null || jsonElement2.isJsonNull())) {
            if (jsonElement2.isJsonArray()) {
                dataList = (List) jsonDeserializationContext.deserialize(jsonElement2, dataListType);
            } else {
                Data data = (Data) jsonDeserializationContext.deserialize(jsonElement2, Data.class);
                dataList = new LinkedList();
                dataList.add(data);
            }
            relationship.setData(dataList);
        }
        jsonElement2 = jsonElement.getAsJsonObject().get("links");
        if (!(jsonElement2 == null || jsonElement2.isJsonNull())) {
            // A "links" value that is present but is not an object throws at getAsJsonObject.
            Set<Map.Entry<String, JsonElement>> entrySet = jsonElement2.getAsJsonObject().entrySet();
            if (entrySet != null) {
                Map<String, Link> links = new HashMap<>();
                // The links map is set even when the links object is empty, so an empty "links"
                // still keeps the relationship from being discarded.
                relationship.setLinks(links);
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String linkName = entry.getKey();
                    jsonElement2 = entry.getValue();
                    // A string or other primitive link becomes a SimpleLink from its text; arrays
                    // and JSON nulls are skipped.
                    if (jsonElement2.isJsonPrimitive()) {
                        links.put(linkName, new SimpleLink(jsonElement2.getAsString()));
                    } else if (jsonElement2.isJsonObject()) {
                        String href;
                        JsonObject linkObject = jsonElement2.getAsJsonObject();
                        JsonElement hrefElement = linkObject.get("href");
                        if (hrefElement != null) {
                            // Only href is read from a link object; when it is missing, href is
                            // null.
                            href = hrefElement.getAsString();
                        } else {
                            href = null;
                        }
                        // The AdvancedLink is built with null as its second argument.
                        Link advancedLink = new AdvancedLink(href, null);
                        links.put(linkName, advancedLink);
                    }
                }
            }
        }
        // Example: {"data": null} on a member other than "image" leaves data, meta and links all
        // null, so null is returned and stored under that name.
        if (relationship.getData() == null && relationship.getMeta() == null && relationship.getLinks() == null) {
            return null;
        }
        return relationship;
    }
}
