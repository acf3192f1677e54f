/*
 * Binds one device row in a RecyclerView: the name, an icon loaded on a background thread, a
 * status colour and a power line. Each holder observes the shared params model and redraws its row
 * when new params arrive for its current device, but only while attached. The daily figure
 * subtracts the reset model's baseline for that device, so energy counts from the last reset.
 */
package com.alvevik.viewholders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevik.MainActivity;
import com.alvevik.device.Device;
import com.alvevik.enums.Status;
import com.alvevik.models.InsightParamsViewModel;
import com.alvevik.soap.belkin.params.InsightParams;

import java.io.IOException;
import java.io.InputStream;

import alvevik.com.insightmonitor.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder {

    private final InsightParamsViewModel resetModel;

    private final TextView nameView;

    private final ImageView iconView;

    private final View stateView;

    private final TextView powerView;

    private Device device;

    /**
     * Starts false; while false, updates from the params model are ignored.
     */
    private boolean attached;

    public DeviceViewHolder(View view, FragmentActivity activity, InsightParamsViewModel paramsModel,
                            InsightParamsViewModel resetModel) {

        super(view);
        this.resetModel = resetModel;
        nameView = view.findViewById(R.id.device_name);
        iconView = view.findViewById(R.id.device_icon);
        stateView = view.findViewById(R.id.device_state);
        powerView = view.findViewById(R.id.device_power);

        // The observer is registered once per holder and stays for the activity's lifetime; it
        // looks up whichever device is bound at the time it fires.
        paramsModel.getInsightParams().observe(activity, params -> {
            if (attached && device != null) {
                show(params.get(device.getUniqueId()));
            }
        });
    }

    public void bind(Device device) {

        // Rebinding the same device skips reloading the icon; a device without an image keeps
        // whatever icon the view shows.
        if (device != this.device && device.hasImage()) {
            new Thread(() -> {
                try (InputStream in = device.getImageURL().openStream()) {
                    Bitmap icon = BitmapFactory.decodeStream(in);
                    // Decoding runs off the main thread; the ImageView is only touched through
                    // post, which runs on the main thread.
                    iconView.post(() -> iconView.setImageBitmap(icon));
                } catch (IOException e) {
                    Log.w(MainActivity.TAG, "Cannot load the icon of " + device.getName());
                }
            }).start();
        }
        this.device = device;
        nameView.setText(device.getName());
        show(device.getLastParams());
    }

    public void setIsAttached(boolean attached) {

        this.attached = attached;
    }

    private void show(InsightParams params) {

        if (params == null) {
            return;
        }
        // Storing the params on the device lets bind redraw the latest reading at once when the
        // row is bound again.
        device.setLastParams(params);
        // getValue() is non-null because the reset model publishes an empty map when it is
        // created.
        InsightParams reset = resetModel.getInsightParams().getValue().get(device.getUniqueId());
        // Energy since the reset: a today value of 9000000 minus a baseline of 3000000 gives
        // 6000000 mW·min.
        double todayMw = params.getTodayMw() - (reset == null ? 0 : reset.getTodayMw());
        stateView.setBackgroundColor(itemView.getContext().getColor(Status.getStatus(params.getState()).getColourId()));
        // Dividing mW by 1000 gives W; mW·min divided by 1e6 and by 60 gives kWh, so 6000000 gives
        // 0.100 kWh.
        powerView.setText(String.format("%.1fW  %.3fkWh today",
                params.getCurrentMw() / 1000D, todayMw / 1000000D / 60D));
    }
}
