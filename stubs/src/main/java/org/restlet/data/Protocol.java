// Restlet 1.x stand-in: a connector's protocol; the client speaks HTTP only.
package org.restlet.data;

public class Protocol {

    public static final Protocol HTTP = new Protocol();
}
