// Nuxeo 5 stand-in: the task's actor and pooled actors.
package org.nuxeo.ecm.platform.jbpm.operations;

import java.io.Serializable;
import java.util.HashSet;

import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.nuxeo.ecm.platform.jbpm.JbpmOperation;
import org.nuxeo.ecm.platform.jbpm.JbpmService;
import org.nuxeo.ecm.platform.jbpm.NuxeoJbpmException;

public class GetRecipientsForTaskOperation implements JbpmOperation {

    private final long taskId;

    public GetRecipientsForTaskOperation(long taskId) {
        this.taskId = taskId;
    }

    @SuppressWarnings("unchecked")
    public Serializable run(JbpmService service) throws NuxeoJbpmException {
        TaskInstance task = service.getTaskInstance(taskId);
        HashSet<String> recipients = new HashSet<String>();
        if (task.getActorId() != null) {
            recipients.add(task.getActorId());
        }
        if (task.getPooledActors() != null) {
            recipients.addAll(PooledActor.extractActorIds(task.getPooledActors()));
        }
        return recipients;
    }
}
