/*
 * Answers "quit", in any letter case, with the Disconnected marker. When DashboardClient writes
 * that marker, it shuts down the connection. The annotation keeps the action usable on the
 * read-only server.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.ReadOnlyDashboardAction;

@ReadOnlyDashboardAction
public class DisconnectClientAction implements DashBoardAction {

    @Override
    public boolean canHandleMessage(String input) {
        return "quit".equalsIgnoreCase(input);
    }

    @Override
    public String execute(String input) {
        return DashboardClient.DISCONNECTED;
    }
}
