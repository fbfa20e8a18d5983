// Stand-in for ksoap2's ServiceConnection, written for this project: ksoap2 is served by no registry here.
package org.ksoap2.transport;

/**
 * The connection of a transport's last call.
 */
public interface ServiceConnection {

    void disconnect();
}
