/*
 * The same server as DashBoardServer, on port 29919, fed by the read-only processor so that
 * actions without the read-only annotation are refused.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.InputProcessor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ReadOnlyDashBoardServer extends DashBoardServer {

    static final int RO_SOCKET_PORT = 29919;

    @Inject
    private ReadOnlyDashBoardServer(NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, ReadOnlyInputProcessor processor) {
        this(RO_SOCKET_PORT, notifyOnPolyScopeStarted, processor);
    }

    /**
     * Lets a caller choose the port and processor instead of the injected defaults.
     */
    ReadOnlyDashBoardServer(int port, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, InputProcessor processor) {
        super(port, notifyOnPolyScopeStarted, processor);
    }
}
