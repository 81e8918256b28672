/*
 * Accepts a delivery result either as a JSON object or as a bare value. Objects are mapped to
 * DeliveryResultDto through the context; anything else is read as a string and stored as the
 * top-up code, leaving the file fields null.
 */
package net.cytenix.alphacomm.network.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import net.cytenix.alphacomm.network.dto.DeliveryResult;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;

public class DeliveryResultDeserializer implements JsonDeserializer<DeliveryResult> {
    protected final String tag = getClass().getSimpleName();

    @Override
    public DeliveryResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        DeliveryResultDto deliveryResultDto;
        if (json.isJsonObject()) {
            // Asking for the concrete DeliveryResultDto class, not DeliveryResult, keeps Gson from
            // routing the element back to a deserializer registered for the interface.
            deliveryResultDto = context.deserialize(json, DeliveryResultDto.class);
        } else {
            deliveryResultDto = new DeliveryResultDto();
            // For example, the JSON value "12345" becomes a DTO whose getValue() returns "12345"
            // and whose file fields are null.
            deliveryResultDto.setTopupCode(json.getAsString());
        }
        return deliveryResultDto;
    }
}
