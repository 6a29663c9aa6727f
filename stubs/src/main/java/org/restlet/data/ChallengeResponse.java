// Restlet 1.x stand-in: the credentials sent with a request.
package org.restlet.data;

public class ChallengeResponse {

    private final String identifier;

    private final char[] secret;

    /**
     * Drops the scheme, which Restlet stores.
     */
    public ChallengeResponse(ChallengeScheme scheme, String identifier, String secret) {
        this.identifier = identifier;
        this.secret = secret.toCharArray();
    }

    public String getIdentifier() {
        return identifier;
    }

    public char[] getSecret() {
        return secret;
    }
}
