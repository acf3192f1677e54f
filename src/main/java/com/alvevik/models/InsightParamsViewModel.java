/*
 * Keeps the latest InsightParams for each id and republishes the whole map through LiveData
 * whenever one is stored.
 */
package com.alvevik.models;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.alvevik.soap.belkin.params.InsightParams;

import java.util.HashMap;
import java.util.Map;

public class InsightParamsViewModel extends ViewModel {

    private final Map<String, InsightParams> params = new HashMap<>();

    private final MutableLiveData<Map<String, InsightParams>> liveParams = new MutableLiveData<>();

    public InsightParamsViewModel() {

        // Publishing the empty map at construction means getValue() is never null, which
        // DeviceViewHolder relies on when it looks up a reset baseline.
        liveParams.setValue(params);
    }

    public LiveData<Map<String, InsightParams>> getInsightParams() {

        return liveParams;
    }

    public void addInsightParams(String id, InsightParams insightParams) {

        // A later entry for the same id replaces the earlier one.
        params.put(id, insightParams);
        liveParams.setValue(params);
    }
}
