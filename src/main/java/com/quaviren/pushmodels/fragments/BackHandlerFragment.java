/*
 * Lets a hosting activity track which fragment is currently in front: each subclass checks in
 * onCreate that its activity implements BackHandlerInterface, keeps it as the callback, and
 * registers itself again in onStart.
 */
package com.quaviren.pushmodels.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandlerFragment extends Fragment {

    /**
     * Set in onCreate, so it is null before that, and onStart depends on that lifecycle order.
     */
    protected BackHandlerInterface backHandlerInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity has to receive the selected fragment.
        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }
    }

    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // Mark this fragment as the selected Fragment.
        backHandlerInterface.setSelectedFragment(this);
    }

    public interface BackHandlerInterface {
        public void setSelectedFragment(BackHandlerFragment selectedFragment);
    }

}
