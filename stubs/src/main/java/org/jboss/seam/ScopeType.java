// JBoss Seam 2 stand-in: the contexts a component lives in.
package org.jboss.seam;

public enum ScopeType {
    CONVERSATION, EVENT, SESSION
}
