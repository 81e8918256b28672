/*
 * Carries one URL string, settable only through reflection since the class has no setter or
 * constructor argument.
 */
package net.cytenix.alphacomm.network.dto;

public class UrlDto {
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
