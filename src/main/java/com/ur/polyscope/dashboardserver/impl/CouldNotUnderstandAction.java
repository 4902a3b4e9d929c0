/*
 * Fallback action that accepts any input and quotes it back, so the input "ping" yields could not
 * understand: 'ping'.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;

class CouldNotUnderstandAction implements DashBoardAction {

    @Override
    public boolean canHandleMessage(String input) {
        return true;
    }

    @Override
    public String execute(String input) {
        return "could not understand: '" + input + "'";
    }
}
