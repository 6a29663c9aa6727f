// Nuxeo 5 stand-in: a repository by name.
package org.nuxeo.ecm.platform.util;

public class RepositoryLocation {

    private final String name;

    public RepositoryLocation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
