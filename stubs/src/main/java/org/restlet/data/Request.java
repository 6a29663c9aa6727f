// Restlet 1.x stand-in: a method on a URI, with attributes, an entity and credentials.
package org.restlet.data;

import java.util.HashMap;
import java.util.Map;

import org.restlet.resource.Representation;

public class Request {

    private final Method method;

    private final String resourceRef;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    private Representation entity;

    private ChallengeResponse challengeResponse;

    public Request(Method method, String resourceRef) {
        this.method = method;
        this.resourceRef = resourceRef;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Returns the URI string as given, whereas Restlet returns a Reference object built from it.
     */
    public String getResourceRef() {
        return resourceRef;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }

    public ChallengeResponse getChallengeResponse() {
        return challengeResponse;
    }

    public void setChallengeResponse(ChallengeResponse challengeResponse) {
        this.challengeResponse = challengeResponse;
    }
}
