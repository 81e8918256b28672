/*
 * Builds one shared Gson instance and caches it. The instance parses longs that may arrive as
 * strings and booleans sent as numbers or strings, uses the Date and DeliveryResult deserializers,
 * and strips a leading "m" from field names. Each adapter is a static constant registered for both
 * the primitive and the boxed type, so fields of either kind parse the same way. Callers reach it
 * only through create(), which builds it on the first call and hands back the cached object after
 * that.
 */
package net.cytenix.alphacomm.network.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import net.cytenix.alphacomm.network.api.deserializers.DateDeserializer;
import net.cytenix.alphacomm.network.api.deserializers.DeliveryResultDeserializer;
import net.cytenix.alphacomm.network.dto.DeliveryResult;
import net.cytenix.alphacomm.utils.Utils;

public class GsonFactory {
    /**
     * Cached result of create(): null until the first call builds it, then returned by every later
     * call.
     */
    private static Gson sGson;

    /**
     * Reads a long from a JSON number or a numeric string, since nextString accepts both token
     * kinds; writing passes the number through.
     */
    private static final TypeAdapter<Number> LONG_TYPE_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            try {
                String result = reader.nextString();
                // An empty string counts as absent, so "" gives null. "42" or 42 gives 42L, while
                // "4.2" or "abc" fail in parseLong.
                if ("".equals(result)) return null;
                return Long.parseLong(result);
            } catch (NumberFormatException e) {
                // Wrapping the parse error as JsonSyntaxException makes it surface the way Gson
                // reports other malformed input.
                throw new JsonSyntaxException(e);
            }
        }
    };

    /**
     * Accepts true/false, integers where any non-zero value means true, and strings holding either
     * form.
     */
    private static final TypeAdapter<Boolean> BOOLEAN_AS_INT_ADAPTER = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader reader) throws IOException {
            JsonToken peek = reader.peek();
            switch (peek) {
                case BOOLEAN:
                    return reader.nextBoolean();
                case NULL:
                    reader.nextNull();
                    // Reading a JSON null gives false, not null.
                    return false;
                case NUMBER:
                    // nextInt fails on a non-integral number such as 1.5.
                    return intToBoolean(reader.nextInt());
                case STRING:
                    final String s = reader.nextString();
                    // Strings are tried as integers first, so "0" gives false and "1" gives true.
                    // Other strings go to Boolean.parseBoolean, which is true only for "true" in
                    // any case, so "yes" gives false.
                    return Utils.isInteger(s) ? intToBoolean(Integer.parseInt(s)) : Boolean.parseBoolean(s);
            }
            // Arrays, objects and any other token end the read here.
            throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }

        protected boolean intToBoolean(final int intValue) {
            return intValue != 0;
        }
    };

    public static Gson create() {
        // Only the first call builds the instance. The registrations route long/Long and
        // boolean/Boolean fields through the adapters above, and serializeNulls writes null fields
        // as JSON null instead of dropping them.
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(long.class, LONG_TYPE_ADAPTER)
                    .registerTypeAdapter(Long.class, LONG_TYPE_ADAPTER)
                    .registerTypeAdapter(boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(DeliveryResult.class, new DeliveryResultDeserializer())
                    .setFieldNamingStrategy(new AndroidCodeStyleNamingStrategy())
                    .serializeNulls()
                    .create();
        }

        return sGson;
    }

    /**
     * Not instantiable; everything goes through the static create().
     */
    private GsonFactory() {
    }

    /**
     * Drops a leading "m" and lower-cases the next letter, so mPhoneNumber becomes "phoneNumber".
     * Names without a leading "m" and a capital after it (msisdn, m) are used unchanged.
     */
    private static class AndroidCodeStyleNamingStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(Field f) {
            final String name = f.getName();
            // Only the second character is lower-cased, so mURL becomes "uRL" and mA becomes "a".
            return name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))
                    ? name.substring(1, 2).toLowerCase() + name.substring(2)
                    : name;
        }
    }

}
