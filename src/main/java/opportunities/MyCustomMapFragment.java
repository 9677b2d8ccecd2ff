/*
 * A plain fragment that inflates the map layout and hosts a CustomMapFragment as its child inside
 * map_container. newInstance returns it with an empty arguments bundle.
 */
package opportunities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviren.pushmodels.R;

public class MyCustomMapFragment extends Fragment {

    public static MyCustomMapFragment newInstance() {

        Bundle args = new Bundle();

        MyCustomMapFragment fragment = new MyCustomMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map,container,false);
        CustomMapFragment mapFragment = new CustomMapFragment();
        // A new map fragment is built on every call but added only when the container is empty.
        // After re-creation, the child fragment manager has already restored the earlier one, so a
        // second map is not stacked on top.
        if (getChildFragmentManager().findFragmentById(R.id.map_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.map_container,mapFragment).commit();
        }
        return view;
    }
}
