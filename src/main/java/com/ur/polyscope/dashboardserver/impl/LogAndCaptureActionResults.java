/*
 * Decorator that ActionLocator puts around every matched action. It logs before and after
 * execution and turns any exception into a reply line naming the failed input. This way the client
 * still gets an answer and the task does not fail inside its executor.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;

class LogAndCaptureActionResults implements DashBoardAction {
    private static final Logger LOGGER = LogFactory.createLogger(LogAndCaptureActionResults.class);
    private final DashBoardAction action;

    public LogAndCaptureActionResults(DashBoardAction action) {
        this.action = action;
    }

    @Override
    public boolean canHandleMessage(String input) {
        return action.canHandleMessage(input);
    }

    @Override
    public String execute(String inputLine) {
        try {
            LOGGER.traceRoute("Executing dashboard action: " + inputLine);
            String dashboardActionResponse = action.execute(inputLine);
            LOGGER.trace("Completed execution of dashboard action: " + inputLine + ". Sending response: " + dashboardActionResponse);
            return dashboardActionResponse;
        } catch (Exception e) {
            LOGGER.error("Failed to perform execution: " + inputLine, e);
            return "Failed to perform execution: " + inputLine;
        }
    }
}
