// Nuxeo 5 stand-in: what an event is about.
package org.nuxeo.ecm.core.event;

public class EventContext {
}
