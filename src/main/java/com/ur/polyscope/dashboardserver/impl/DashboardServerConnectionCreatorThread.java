/*
 * Accept loop for one server socket. It first waits for the started signal from
 * NotifyOnPolyScopeStarted, passing a one-minute limit to Waiting.until. It then accepts
 * connections and starts a DashboardClient thread for each, until it is interrupted or the socket
 * closes. stopThread closes the socket and interrupts the thread, which ends the loop.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.InputProcessor;
import com.ur.util.Waiting;
import com.ur.util.logging.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

final class DashboardServerConnectionCreatorThread extends Thread {

    public static final String DASHBOARD_SERVER_THREAD = "DashboardServerConnectionCreatorThread";
    private final ServerSocket serverSocket;
    private final InputProcessor processor;
    private NotifyOnPolyScopeStarted notifyOnPolyScopeStarted;

    DashboardServerConnectionCreatorThread(ServerSocket serverSocket, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, InputProcessor processor) {
        super(DASHBOARD_SERVER_THREAD);
        this.notifyOnPolyScopeStarted = notifyOnPolyScopeStarted;
        // A null socket is refused here, because the loop below calls it on every pass.
        if (serverSocket == null) {
            throw new IllegalArgumentException("serverSocket is null");
        }
        this.processor = processor;
        this.serverSocket = serverSocket;
    }

    @Override
    public void run() {
        Waiting.until(notifyOnPolyScopeStarted, 1, TimeUnit.MINUTES);
        // accept blocks, so the interrupt flag alone does not end the loop. Closing the socket is
        // what wakes it.
        while (!isInterrupted() && !serverSocket.isClosed()) {
            try {
                Socket clientSocket = serverSocket.accept();
                // Each client gets its own thread and executors, so a slow client does not hold up
                // accepting others.
                new DashboardClient(clientSocket, this.processor).start();
            } catch (SocketException se) {
                Log.info("DashBoardServer client disconnected unexpectedly: " + se.getMessage());
            } catch (Exception e) {
                // Other failures, such as an I/O error while building the client's streams, are
                // logged and the loop keeps accepting.
                Log.error("DashBoardServer connection thread creation problem: ", e);
            }
        }
    }

    void stopThread() throws IOException {
        // Closing first unblocks a pending accept. The interrupt then covers a thread that is
        // between accepts.
        serverSocket.close();
        Log.info("Interrupting " + getName());
        interrupt();
        Log.info("Shutting down thread " + getName());
    }
}
