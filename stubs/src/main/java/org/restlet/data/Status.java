// Restlet 1.x stand-in: an HTTP status code and its description.
package org.restlet.data;

public class Status {

    public static final Status SUCCESS_OK = new Status(200, "OK");

    public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");

    private final int code;

    private final String description;

    public Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
