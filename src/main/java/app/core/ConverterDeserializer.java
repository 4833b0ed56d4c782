/*
 * Decodes a stored value's bytes as UTF-8 JSON and builds the Gson type for the descriptor's
 * container: List, Set or Map are parameterized with the element type, and anything else uses
 * datatype directly. JsonConverter then does the parsing. Errors from decoding or parsing are
 * passed to the caller.
 */
package app.core;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a stored value's bytes (its JSON) back into the object the descriptor names: an object of
 * datatype, or a list or set of elementDataType, or a map from datatype to elementDataType.
 */
final class ConverterDeserializer implements Deserializer {
    private final JsonConverter converter;

    ConverterDeserializer(JsonConverter converter) {
        this.converter = converter;
    }

    @Override
    public <T> T deserialize(byte[] bytes, TypeDescriptor descriptor) throws Exception {
        String json = new String(bytes, "UTF-8");
        Type type;
        switch (descriptor.container) {
            case LIST:
                type = TypeToken.getParameterized(List.class, descriptor.elementDataType).getType();
                break;
            case SET:
                type = TypeToken.getParameterized(Set.class, descriptor.elementDataType).getType();
                break;
            case MAP:
                // Map keys take datatype and values take elementDataType. Example: String and
                // Integer give Map<String, Integer>.
                type = TypeToken.getParameterized(Map.class, descriptor.datatype, descriptor.elementDataType).getType();
                break;
            // Every container value other than LIST, SET and MAP is read as a single object of
            // datatype.
            default:
                type = descriptor.datatype;
                break;
        }
        return converter.fromJson(json, type);
    }
}
