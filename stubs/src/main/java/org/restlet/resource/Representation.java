// Restlet 1.x stand-in: content of a media type, read as a stream.
package org.restlet.resource;

import java.io.IOException;
import java.io.InputStream;

import org.restlet.data.MediaType;

public abstract class Representation {

    private final MediaType mediaType;

    public Representation(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public abstract InputStream getStream() throws IOException;
}
