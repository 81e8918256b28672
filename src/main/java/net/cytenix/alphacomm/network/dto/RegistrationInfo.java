package net.cytenix.alphacomm.network.dto;

/**
 * Payload of a successful registration. The app only needs to know that registration succeeded
 * and then logs in with the same credentials, so no field of the payload is mapped.
 */
public class RegistrationInfo {

    @Override
    public String toString() {
        // Prints "RegistrationInfo{}", or the subclass's simple name in its place.
        return getClass().getSimpleName() + "{}";
    }
}
