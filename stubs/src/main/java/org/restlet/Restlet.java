// Restlet 1.x stand-in: handles a call, a request and its response.
package org.restlet;

import org.restlet.data.Request;
import org.restlet.data.Response;

public class Restlet {

    public void handle(Request request, Response response) {
    }
}
