/*
 * Wraps one shared Gson configured for this date format and this number handling. It parses
 * streams, converts already-parsed values into model classes, and serializes objects.
 */
package br.com.sollarix.raccoon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.InputStreamReader;

/**
 * Gson conversions shared by the client, the requests and ResponseData. Model field names are the
 * JSON keys and dates travel as "yyyy-MM-dd HH:mm:ss" in both directions.
 */
public class JSONUtil {

    /**
     * The pattern Gson uses for reading and writing Date fields.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Gson instances are thread-safe, so one is shared by the UI and the worker threads. Whole
     * numbers inside untyped values (the maps of a response's data) become Long rather than
     * Double, so long codes keep every digit on their way to the model fields.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * Reads one JSON value of the given class; null for an empty stream. Malformed JSON throws
     * Gson's unchecked JsonParseException.
     */
    public Object fromJsonReader(InputStreamReader reader, Class<?> clazz) {
        return GSON.fromJson(reader, clazz);
    }

    /**
     * Converts an element of a response list (a Gson map) into the class; an object that already
     * is of the class is returned unchanged, and null stays null.
     */
    public Object fromJsonObject(Object object, Class<?> clazz) {
        if (object == null)
            return null;

        // Skips the round trip when no conversion is needed, so the same instance comes back.
        if (clazz.isInstance(object))
            return object;

        // Converts through a JSON tree: a map's keys become field names, a Long fills a numeric
        // field, and a date string is parsed with DATE_FORMAT.
        return GSON.fromJson(GSON.toJsonTree(object), clazz);
    }

    public String toJson(Object object) {
        return GSON.toJson(object);
    }
}
