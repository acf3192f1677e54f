/*
 * Shows discovered devices as a vertical list. The adapter is built in onAttach, before
 * onCreateView hands it to the RecyclerView. It is given the activity-scoped "params" and "reset"
 * view models, so rows share them with the activity. Devices arrive from two places: the
 * DevicesViewModel device-map observer and deviceAdded callbacks. The adapter's id check keeps
 * either path from adding a duplicate row.
 */
package com.alvevik.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevik.MainActivity;
import com.alvevik.adapters.DeviceAdapter;
import com.alvevik.device.Device;
import com.alvevik.listeners.DeviceUpdate;
import com.alvevik.models.DevicesViewModel;
import com.alvevik.models.InsightParamsViewModel;

import alvevik.com.insightmonitor.R;

public class DevicesFragment extends Fragment implements DeviceUpdate {

    private DeviceAdapter adapter;

    private RecyclerView recycleView;

    private View rootView;

    private DevicesViewModel devicesViewModel;

    private boolean isDiscovering = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.devices_main, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycleView = rootView.findViewById(R.id.devices_list);
        recycleView.setLayoutManager(layoutManager);
        // Relies on onAttach having already created the adapter, which the fragment lifecycle
        // guarantees before onCreateView.
        recycleView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Both view models have the same class, so the "params" and "reset" keys keep them apart.
        // Scoping them to the activity gives every caller using the same key the same instance.
        adapter = new DeviceAdapter(getActivity(),
                ViewModelProviders.of(getActivity()).get("params", InsightParamsViewModel.class),
                ViewModelProviders.of(getActivity()).get("reset", InsightParamsViewModel.class));
        // With stable ids, RecyclerView can match rows across full refreshes through getItemId
        // instead of treating every row as new.
        adapter.setHasStableIds(true);

        devicesViewModel = ViewModelProviders.of(getActivity()).get(DevicesViewModel.class);
        // LiveData delivers to this fragment only while it is at least started, so rootView exists
        // by the time the lambda runs.
        devicesViewModel.getDevices().observe(this, deviceMap -> {
            // Hide the loading placeholder once the first devices arrive
            if (adapter.getItemCount() == 0) {
                // The placeholder is hidden on the first delivery that finds the list empty, even
                // if that delivery's map is itself empty.
                rootView.findViewById(R.id.loading_placeholder).setVisibility(View.GONE);
            }
            adapter.addAll(deviceMap.values());
        });

    }

    @Override
    public void deviceAdded(Device device) {

        Log.d(MainActivity.TAG, "Adding device to recycle view");

        // Posting onto the root view's queue runs the add on the UI thread, which adapter
        // notifications need, whichever thread calls deviceAdded.
        rootView.post(()-> {
            Log.d(MainActivity.TAG, "Really adding device to recycle view");
            adapter.add(device);
        });
    }

    @Override
    public void deviceChange() {}
}
