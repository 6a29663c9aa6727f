// Restlet 1.x stand-in: a media type, by name.
package org.restlet.data;

public class MediaType {

    public static final MediaType APPLICATION_PDF = new MediaType("application/pdf");

    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
