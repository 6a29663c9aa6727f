// JBoss Seam 2 stand-in: remembers the events raised.
package org.jboss.seam.core;

import java.util.ArrayList;
import java.util.List;

public class Events {

    private static final Events INSTANCE = new Events();

    /** Names of the events raised, oldest first. */
    public final List<String> raised = new ArrayList<String>();

    public static Events instance() {
        return INSTANCE;
    }

    public void raiseEvent(String type, Object... parameters) {
        raised.add(type);
    }
}
