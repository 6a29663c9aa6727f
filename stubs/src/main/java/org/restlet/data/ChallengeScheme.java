// Restlet 1.x stand-in: an authentication scheme, by name.
package org.restlet.data;

public class ChallengeScheme {

    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("HTTP_BASIC");

    private final String name;

    public ChallengeScheme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
