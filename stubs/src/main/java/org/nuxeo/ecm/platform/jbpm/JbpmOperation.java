// Nuxeo 5 stand-in: work run against the jBPM tasks.
package org.nuxeo.ecm.platform.jbpm;

import java.io.Serializable;

public interface JbpmOperation {

    Serializable run(JbpmService service) throws NuxeoJbpmException;
}
