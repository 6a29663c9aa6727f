// Nuxeo 5 stand-in: the user directory's groups and their users.
package org.nuxeo.ecm.platform.usermanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {

    /** Users of each group. */
    public final Map<String, List<String>> groups = new HashMap<String, List<String>>();

    public List<String> getUsersInGroup(String groupId) {
        List<String> users = groups.get(groupId);
        return users == null ? new ArrayList<String>() : users;
    }
}
