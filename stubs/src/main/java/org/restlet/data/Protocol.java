// Restlet 1.x stand-in: a connector's protocol, by name.
package org.restlet.data;

public class Protocol {

    public static final Protocol HTTP = new Protocol("HTTP");

    private final String name;

    public Protocol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
