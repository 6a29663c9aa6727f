// Nuxeo 5 stand-in: adds a comment to a task.
package org.nuxeo.ecm.platform.jbpm.operations;

import java.io.Serializable;

import org.jbpm.graph.exe.Comment;
import org.nuxeo.ecm.platform.jbpm.JbpmOperation;
import org.nuxeo.ecm.platform.jbpm.JbpmService;
import org.nuxeo.ecm.platform.jbpm.NuxeoJbpmException;

public class AddCommentOperation implements JbpmOperation {

    private final long taskId;

    private final String actorId;

    private final String comment;

    public AddCommentOperation(long taskId, String actorId, String comment) {
        this.taskId = taskId;
        this.actorId = actorId;
        this.comment = comment;
    }

    public Serializable run(JbpmService service) throws NuxeoJbpmException {
        service.getTaskInstance(taskId).addComment(new Comment(actorId, comment));
        return null;
    }
}
