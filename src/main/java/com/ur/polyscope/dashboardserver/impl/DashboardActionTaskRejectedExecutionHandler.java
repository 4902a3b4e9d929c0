/*
 * Runs when a client's bounded input queue is full. It logs a warning once per handler, and each
 * client creates its own handler. Then it sends a rejection message naming the command through the
 * client's output queue, which counts it as rejected.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.util.logging.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class DashboardActionTaskRejectedExecutionHandler implements RejectedExecutionHandler {

    private final DashboardClient dashboardClient;
    /**
     * Keeps the warning to a single log line per connection, however many commands are rejected.
     */
    private boolean logged;

    public DashboardActionTaskRejectedExecutionHandler(DashboardClient dashboardClient) {
        this.dashboardClient = dashboardClient;
    }

    @Override
    public void rejectedExecution(Runnable dashboardCommand, ThreadPoolExecutor executor) {
        logRejected();

        // The cast holds because DashboardClient submits only DashboardActionTask instances to the
        // executor that uses this handler.
        String command = ((DashboardActionTask) dashboardCommand).getAction();
        String output = new StringBuilder()
                .append("Dashboard command '")
                .append(command)
                .append("' was rejected. Maximum queue size of ")
                .append(DashboardClient.CAPACITY)
                .append(" exceeded")
                .toString();
        dashboardClient.rejectionToOutputQueue(output);
    }

    private void logRejected() {
        if (!logged) {
            Log.warning("Dashboard server input queue is full. New actions will be rejected until queue is below "
                    + DashboardClient.CAPACITY + " This warning will not be logged again for this connection");
            logged = true;
        }
    }
}
