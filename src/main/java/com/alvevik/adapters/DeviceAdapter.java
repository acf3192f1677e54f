/*
 * Feeds a RecyclerView one row per device, every row inflated from the same device layout. Devices
 * are kept in insertion order, and a parallel set of their unique ids stops the same device from
 * being added twice. Each view holder gets the activity and both params view models. The adapter
 * also tells each holder when its view joins or leaves the window.
 */
package com.alvevik.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevik.device.Device;
import com.alvevik.models.InsightParamsViewModel;
import com.alvevik.viewholders.DeviceViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import alvevik.com.insightmonitor.R;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    private final FragmentActivity activity;

    private final InsightParamsViewModel paramsModel;

    private final InsightParamsViewModel resetModel;

    private List<Device> devices = new ArrayList<>();

    /**
     * Mirrors the unique ids of the entries in devices, so membership checks stay in step with the
     * list; add must update both together.
     */
    private Set<String> deviceIds = new HashSet<>();

    public DeviceAdapter(FragmentActivity activity, InsightParamsViewModel paramsModel, InsightParamsViewModel resetModel) {
        this.activity = activity;
        this.paramsModel = paramsModel;
        this.resetModel = resetModel;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int layout) {

        // The layout argument is the view type, which getItemViewType always returns as
        // R.layout.device, so it can be inflated directly.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new DeviceViewHolder(view, activity, paramsModel, resetModel);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull DeviceViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.setIsAttached(false);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull DeviceViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.setIsAttached(true);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder viewHolder, int position) {

        viewHolder.bind(devices.get(position));
    }

    @Override
    public long getItemId(int position) {

        // Row ids come from the hash of the unique-id string, so a device keeps its id across
        // refreshes; two different ids with equal hashes would share a row id.
        return devices.get(position).getUniqueId().hashCode();
    }

    @Override
    public int getItemCount() {

        return devices.size();
    }

    public void add(Device device) {

        // A device whose unique id is already present is ignored, so calling addAll with the same
        // map again only appends new devices. Each device actually added triggers a full data-set
        // refresh.
        if (!deviceIds.contains(device.getUniqueId())) {
            devices.add(device);
            deviceIds.add(device.getUniqueId());
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<Device> deviceList) {

        for (Device device : deviceList) {
            add(device);
        }
    }

    @Override
    public int getItemViewType(int position) {

        return R.layout.device;
    }
}
