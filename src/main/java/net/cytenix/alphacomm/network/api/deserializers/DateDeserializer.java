/*
 * Gson deserializer that turns a "yyyy-MM-dd HH:mm:ss" string into a Date with a US-locale
 * formatter. It throws JsonParseException when the string is empty or cannot be parsed.
 */
package net.cytenix.alphacomm.network.api.deserializers;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    /**
     * SimpleDateFormat holds mutable state and is not thread-safe, yet this one instance serves
     * every call. Parsing uses the device's default time zone.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
            JsonParseException {
        String date = json.getAsString();
        // An empty string fails here, before the formatter is called. A blank " " is not empty, so
        // it reaches parse and fails there.
        if (TextUtils.isEmpty(date)) {
            throw new JsonParseException("Date is empty: " + date);
        }

        try {
            // parse(String) reads from the start and ignores trailing text. It is lenient by
            // default, so month 13 rolls into the next year instead of failing.
            return mDateFormat.parse(date);
        } catch (ParseException e) {
            throw new JsonParseException("Wrong date format: " + date);
        }
    }
}
