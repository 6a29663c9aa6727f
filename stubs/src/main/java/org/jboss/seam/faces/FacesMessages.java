// JBoss Seam 2 stand-in: keeps the messages added.
package org.jboss.seam.faces;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;

public class FacesMessages {

    /** Messages added, oldest first. */
    public final List<FacesMessage> messages = new ArrayList<FacesMessage>();

    public void add(FacesMessage.Severity severity, String messageTemplate, Object... params) {
        messages.add(new FacesMessage(severity, MessageFormat.format(messageTemplate, params), null));
    }
}
