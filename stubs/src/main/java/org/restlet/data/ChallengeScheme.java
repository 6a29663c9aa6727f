// Restlet 1.x stand-in: an authentication scheme; the client sends HTTP Basic only.
package org.restlet.data;

public class ChallengeScheme {

    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme();
}
