// Nuxeo 5 stand-in: the workflow actions of the web layer.
package org.nuxeo.ecm.platform.jbpm.web;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jboss.seam.annotations.In;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.nuxeo.ecm.platform.jbpm.JbpmService;
import org.nuxeo.ecm.platform.jbpm.NuxeoJbpmException;

public class JbpmActions {

    @In
    protected JbpmService jbpmService;

    /** Ends the task as validated. */
    public void validateTask(TaskInstance task, String transition) throws NuxeoJbpmException {
        Map<String, Serializable> variables = new HashMap<String, Serializable>();
        variables.put(JbpmService.TaskVariableName.validated.name(), true);
        jbpmService.endTask(task.getId(), transition, variables, null, null, null);
    }

    /** Forgets the task and process shown; this stand-in shows none. */
    public void resetCurrentData() {
    }
}
