// Nuxeo 5 stand-in: holds jBPM tasks by id in memory and ends them.
package org.nuxeo.ecm.platform.jbpm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.taskmgmt.exe.TaskInstance;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;

public class JbpmService {

    /** Names of the variables of a task. */
    public enum TaskVariableName {
        validated
    }

    /** Names of the variables handed to a process. */
    public enum VariableName {
        document, principal
    }

    private final Map<Long, TaskInstance> tasks = new HashMap<Long, TaskInstance>();

    /** Notifications sent, each as "name: comment -> [recipients]". */
    public final List<String> notifications = new ArrayList<String>();

    public void addTask(TaskInstance task) {
        tasks.put(task.getId(), task);
    }

    public TaskInstance getTaskInstance(Long taskId) throws NuxeoJbpmException {
        TaskInstance task = tasks.get(taskId);
        if (task == null) {
            throw new NuxeoJbpmException("No task " + taskId);
        }
        return task;
    }

    public Serializable executeJbpmOperation(JbpmOperation operation) throws NuxeoJbpmException {
        return operation.run(this);
    }

    /** Stores the task variables on the task, then ends it by the transition (the default when null). */
    public void endTask(Long taskId, String transition, Map<String, Serializable> taskVariables,
            Map<String, Serializable> variables, Map<String, Serializable> transientVariables,
            NuxeoPrincipal principal) throws NuxeoJbpmException {
        TaskInstance task = getTaskInstance(taskId);
        if (taskVariables != null) {
            for (Map.Entry<String, Serializable> variable : taskVariables.entrySet()) {
                task.setVariableLocally(variable.getKey(), variable.getValue());
            }
        }
        if (transition == null) {
            task.end();
        } else {
            task.end(transition);
        }
    }

    public void notifyEventListeners(String name, String comment, String[] recipients, CoreSession session,
            NuxeoPrincipal principal, DocumentModel doc) {
        notifications.add(name + ": " + comment + " -> " + Arrays.toString(recipients));
    }
}
