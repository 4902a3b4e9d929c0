package com.ur.polyscope.dashboardserver.impl;

import java.util.function.BooleanSupplier;

/** Holds once the host program reports that its initialization finished. */
class NotifyOnPolyScopeStarted implements BooleanSupplier {

    private volatile boolean started;

    void polyScopeStarted() {
        started = true;
    }

    @Override
    public boolean getAsBoolean() {
        return started;
    }
}
