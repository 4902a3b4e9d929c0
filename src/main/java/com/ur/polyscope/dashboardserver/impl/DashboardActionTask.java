/*
 * One received command line, queued on a client's input executor. Running it passes the line
 * through the processor and hands the reply to the client's output queue, which counts it as
 * executed.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.InputProcessor;

class DashboardActionTask implements Runnable {

    private final String requestedAction;
    private final DashboardClient dashboardClient;
    private final InputProcessor processor;

    public DashboardActionTask(String requestedAction, InputProcessor processor, DashboardClient dashboardClient) {
        this.requestedAction = requestedAction;
        this.processor = processor;
        this.dashboardClient = dashboardClient;
    }

    @Override
    public void run() {
        String processOutput = processor.process(requestedAction);
        dashboardClient.executionToOutputQueue(processOutput);
    }

    /**
     * Read by the rejection handler to name the command that did not fit in the queue.
     */
    public String getAction() {
        return this.requestedAction;
    }
}
