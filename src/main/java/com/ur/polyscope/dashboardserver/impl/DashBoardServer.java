/*
 * Opens a TCP server socket and starts a thread that accepts clients on it, passing each one the
 * given input processor. The injected constructor uses port 29999 with the standard processor. The
 * other constructor takes any port and processor. If binding fails, the error is logged and the
 * fields stay null.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.InputProcessor;
import com.ur.util.logging.Log;

import java.io.IOException;
import java.net.ServerSocket;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class DashBoardServer {

    public static final int RW_SOCKET_PORT = 29999;

    private ServerSocket serverSocket;
    private DashboardServerConnectionCreatorThread connectionCreatorThread;

    @Inject
    private DashBoardServer(NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, StandardInputProcessor processor) {
        this(RW_SOCKET_PORT, notifyOnPolyScopeStarted, processor);
    }

    protected DashBoardServer(int port, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, InputProcessor processor) {
        try {
            // Binding happens in the constructor, so creating the server through injection opens
            // the port at once.
            serverSocket = new ServerSocket(port);
            connectionCreatorThread = new DashboardServerConnectionCreatorThread(serverSocket, notifyOnPolyScopeStarted, processor);
            connectionCreatorThread.start();

        } catch (Exception e) {
            // Separates a port already held by another socket, logged without a stack trace, from
            // other failures.
            if (e.getMessage().contains("Address already in use")) {
                Log.error("Address already in use " + port + ": ");
            } else {
                Log.error("Could not instantiate ServerSocket on port " + port + ": ", e);
            }
        }
    }

    /**
     * Reports the port actually bound, which differs from the requested one when port 0 lets the
     * system pick.
     */
    public int getTestSocketPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops only the accept thread and its server socket. Already connected clients run on their
     * own threads.
     */
    public void stop() throws IOException {
        connectionCreatorThread.stopThread();

    }
}
