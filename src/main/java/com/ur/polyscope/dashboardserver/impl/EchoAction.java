/*
 * Takes lines that start with echo in any letter case and replies with the rest of the line,
 * trimmed.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;

public class EchoAction implements DashBoardAction {

    private static final String ECHO = "echo";

    @Override
    public boolean canHandleMessage(String input) {
        // Only the prefix is tested, so "echoing" is taken too.
        return input.regionMatches(true, 0, ECHO, 0, ECHO.length());
    }

    @Override
    public String execute(String input) {
        return input.substring(ECHO.length()).trim();
    }
}
