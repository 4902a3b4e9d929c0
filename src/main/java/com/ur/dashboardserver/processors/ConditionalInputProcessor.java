package com.ur.dashboardserver.processors;

import com.ur.dashboardserver.InputProcessor;

/** While active, answers every line instead of the actions. */
public interface ConditionalInputProcessor extends InputProcessor {

    boolean isActive();
}
