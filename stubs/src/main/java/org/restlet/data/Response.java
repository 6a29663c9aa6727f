// Restlet 1.x stand-in: the status answered to a request.
package org.restlet.data;

public class Response {

    private Status status = Status.SUCCESS_OK;

    public Response(Request request) {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
