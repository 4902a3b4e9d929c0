// Stand-in for the host program's API: the host tells its observers how its initialization goes.
package com.ur.polyscope.platform.api;

public interface PolyScopeInitializationObserverService {

    void onInitBegin();

    void onInitFinished();

    void onInitCrashed(Exception e);
}
