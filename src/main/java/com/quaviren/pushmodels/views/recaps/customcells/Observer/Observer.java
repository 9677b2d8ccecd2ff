/*
 * Callback a Subject uses to report remaining percentage, display state and the triggering
 * observer.
 */
package com.quaviren.pushmodels.views.recaps.customcells.Observer;

/**
 * Observer for the percents
 */
public interface Observer {

    void update(int contor, ProcentsStates procentsStates, Observer obs);

    void setUpdated(boolean updated);

    boolean wasUpdated();
}
