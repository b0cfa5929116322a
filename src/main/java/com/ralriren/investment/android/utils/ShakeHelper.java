/*
 * Forwards sensor readings to the page in a WebView, at most one about every 40 ms. The first
 * three values of each accepted event go into an AccelerometerSensorData. That object is wrapped
 * as JSON with key "sensor" and passed to the page's SYDBridge.nativeCallback through a
 * javascript: URL.
 */
package com.ralriren.investment.android.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ralriren.investment.android.entity.AccelerometerSensorData;

public class ShakeHelper implements SensorEventListener {

    private WebView mWebView;
    private long mInterval = 40;
    private long mLastTime;

    public ShakeHelper(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        // mLastTime starts at 0, so the first event always passes. After mLastTime is stamped at
        // 1000, an event at 1030 is dropped and one at 1041 is sent.
        if (now - mLastTime > mInterval) {
            AccelerometerSensorData data = new AccelerometerSensorData(
                    event.values[0], event.values[1], event.values[2]);
            String param = makeJsCallbackParam("sensor", data);
            mWebView.loadUrl("javascript:SYDBridge.nativeCallback('" + param + "')");
            mLastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private static String makeJsCallbackParam(String key, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", key);
        jsonObject.put("data", data);
        return jsonObject.toJSONString();
    }
}
