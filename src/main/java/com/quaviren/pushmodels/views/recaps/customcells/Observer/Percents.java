/*
 * Keeps a running total out of 100 fed by observers through modifyProcent, which picks a display
 * state and then broadcasts the remainder via notifyObservers. The changed flag links the two:
 * modifyProcent sets it and notifyObservers clears it, so a broadcast happens only after a change.
 */
package com.quaviren.pushmodels.views.recaps.customcells.Observer;

import java.util.ArrayList;
import java.util.List;

public class Percents implements Subject {

    private static final int MAX = 100;

    private int sum;
    private List<Observer> observers;
    private int contor;
    private ProcentsStates state = ProcentsStates.SHOW;
    private Observer obs;
    private boolean changed;
    private final Object MUTEX = new Object();

    public Percents() {
        observers = new ArrayList<>();
    }


    @Override
    public void register(Observer observer) {
        if (observer == null) throw new NullPointerException("Null Observer");
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregister(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        List<Observer> observersLocal = null;
        //synchronization is used to make sure any observer registered after message is received is not notified
        synchronized (MUTEX) {
            if (!changed)
                return;
            observersLocal = new ArrayList<>(this.observers);
            this.changed = false;
        }
        for (Observer obj : observersLocal) {
            // Observers receive the remaining share, e.g. sum 80 sends 20, plus the observer that
            // made the last change.
            obj.update(MAX - sum, state, obs);
        }

    }


    public void modifyProcent(int newProcentage, Observer obs) {
        this.obs = obs;

        changed = true;

        int contorUpdatedSimple = 0;
        for (Observer observer : observers) {
            // Counted before sum changes, so it reflects the flags as they stood when this change
            // arrived.
            if (observer.wasUpdated()) contorUpdatedSimple++;
        }

        if (sum + newProcentage <= MAX) {
            sum += newProcentage;
        } else {
            // Overflow restarts the total from this share: sum 70 plus 40 exceeds 100, so sum
            // becomes 40 and observers get 60 with RESET.
            sum = newProcentage;
            state = ProcentsStates.RESET;
            notifyObservers();
            return;
        }

        // True when every observer except one reports updated, e.g. three observers with two
        // updated.
        boolean shouldShowAll =((observers.size() - 1) - contorUpdatedSimple == 0);

        if (shouldShowAll && ((MAX - sum) != 0)) {
            state = ProcentsStates.LAST;
        } else if (MAX - sum == 0) {
            state = ProcentsStates.SHOWALL;
        } else {
            state = ProcentsStates.SHOW;
        }
        notifyObservers();
    }
}
