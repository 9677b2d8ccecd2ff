/*
 * Registration and broadcast contract that Percents and Procents implement.
 */
package com.quaviren.pushmodels.views.recaps.customcells.Observer;

public interface Subject {

    void register(Observer obj);

    void unregister(Observer obj);

    void notifyObservers();
}
