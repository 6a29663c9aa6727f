// Restlet 1.x stand-in: an HTTP method, by name.
package org.restlet.data;

public class Method {

    public static final Method POST = new Method("POST");

    private final String name;

    public Method(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
