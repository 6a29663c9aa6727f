// Nuxeo 5 stand-in: the message bundle, which answers a key it has no text for.
package org.nuxeo.ecm.webapp.helpers;

import java.util.HashMap;
import java.util.Map;

public class ResourcesAccessor {

    private final Map<String, String> messages = new HashMap<String, String>() {

        @Override
        public String get(Object key) {
            return containsKey(key) ? super.get(key) : (String) key;
        }
    };

    public Map<String, String> getMessages() {
        return messages;
    }
}
