// Nuxeo 5 stand-in: an in-memory document whose properties are kept as "prefix:field".
package org.nuxeo.ecm.core.api;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.nuxeo.ecm.core.api.blobholder.BlobHolder;

public class DocumentModel implements Serializable {

    private final String id = UUID.randomUUID().toString();

    private final String name;

    private final String type;

    final DocumentModel parent;

    String repositoryName;

    private final Set<String> schemas;

    private final Map<String, Object> properties = new HashMap<String, Object>();

    private String lifeCycleState = "project";

    /** Facets of the document, such as HiddenInNavigation. */
    public final Set<String> facets = new HashSet<String>();

    /** The lifecycle's transitions, each to the state it leads to. */
    public final Map<String, String> transitions = new HashMap<String, String>();

    public DocumentModel(DocumentModel parent, String name, String type, String... schemas) {
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.schemas = new HashSet<String>(Arrays.asList(schemas));
    }

    public String getId() {
        return id;
    }

    public DocumentRef getRef() {
        return new IdRef(id);
    }

    public String getType() {
        return type;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public String getPathAsString() {
        return parent == null ? "/" : parent.getPathAsString().replaceAll("/$", "") + "/" + name;
    }

    public String getTitle() throws ClientException {
        return (String) getPropertyValue("dc:title");
    }

    public boolean hasSchema(String schema) {
        return schemas.contains(schema);
    }

    public boolean hasFacet(String facet) {
        return facets.contains(facet);
    }

    public boolean isVersion() {
        return false;
    }

    public boolean isProxy() {
        return false;
    }

    public String getCurrentLifeCycleState() {
        return lifeCycleState;
    }

    public boolean followTransition(String transition) throws ClientException {
        if (!transitions.containsKey(transition)) {
            throw new ClientException("Unable to follow transition " + transition);
        }
        lifeCycleState = transitions.get(transition);
        return true;
    }

    public void setProperty(String schema, String field, Object value) throws ClientException {
        properties.put(("dublincore".equals(schema) ? "dc" : schema) + ":" + field, value);
    }

    /** Sets a property of one of the document's schemas ("dc" stands for dublincore). */
    public void setPropertyValue(String xpath, Serializable value) throws ClientException {
        String prefix = xpath.substring(0, xpath.indexOf(':'));
        if (!hasSchema("dc".equals(prefix) ? "dublincore" : prefix)) {
            throw new ClientException("No such property: " + xpath);
        }
        properties.put(xpath, value);
    }

    /**
     * Reads a property, then each step of the path after it: "name[i]" takes item i of a list,
     * counted from 0, and "key" takes a map's entry; a missing step gives null.
     */
    public Serializable getPropertyValue(String xpath) throws ClientException {
        String[] steps = xpath.split("/");
        Object value = properties.get(steps[0]);
        for (int i = 1; i < steps.length && value != null; i++) {
            String step = steps[i];
            if (step.endsWith("]")) {
                List<?> list = (List<?>) value;
                int index = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.length() - 1));
                value = index < list.size() ? list.get(index) : null;
            } else {
                value = ((Map<?, ?>) value).get(step);
            }
        }
        return (Serializable) value;
    }

    /** A BlobHolder on file:content for a document with the file schema; null otherwise. */
    public <T> T getAdapter(Class<T> itf) {
        if (itf != BlobHolder.class || !hasSchema("file")) {
            return null;
        }
        BlobHolder holder = () -> (Blob) properties.get("file:content");
        return itf.cast(holder);
    }
}
