/*
 * One command that says whether it takes a line and builds the reply.
 */
package com.ur.dashboardserver;

public interface DashBoardAction {

    boolean canHandleMessage(String input);

    String execute(String input);
}
