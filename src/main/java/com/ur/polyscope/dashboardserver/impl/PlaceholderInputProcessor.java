/*
 * A conditional processor that always reports itself inactive, so processors iterating the
 * conditional set always skip it and never reach its process method.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.processors.ConditionalInputProcessor;

class PlaceholderInputProcessor implements ConditionalInputProcessor {
    @Override
    public String process(String input) {
        throw new IllegalStateException("Should not be invokable");
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
