// Nuxeo 5 stand-in: marks the constants of live edition.
package org.nuxeo.ecm.platform.ui.web.tag.fn;

public interface LiveEditConstants {
}
