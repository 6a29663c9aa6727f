// Restlet 1.x stand-in: the context a connector runs in.
package org.restlet;

public class Context {
}
