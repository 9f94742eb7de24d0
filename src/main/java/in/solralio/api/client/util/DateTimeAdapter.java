/*
 * Converts Joda DateTime values to and from JSON strings for Gson, so one object can be registered
 * as both serializer and deserializer for the type. Writing uses the DateTime's own text, and
 * reading parses that text back, turning a text it cannot parse into Gson's JsonParseException.
 */
package in.solralio.api.client.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Writes a Joda {@link DateTime} as its ISO 8601 text and reads it back. An empty text reads as
 * null.
 */
public class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String text = json.getAsString();
        // Checked before parsing, so an empty string becomes a null field instead of reaching the
        // DateTime parser.
        if (text.length() == 0) {
            return null;
        }
        try {
            return new DateTime(text);
        } catch (IllegalArgumentException e) {
            // Wrapping keeps Gson's failure type, so a text such as "not-a-date" fails the whole
            // JSON read as a parse error.
            throw new JsonParseException(e);
        }
    }
}
