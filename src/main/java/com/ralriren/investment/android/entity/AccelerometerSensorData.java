package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * One accelerometer reading (m/s² along x, y and z), handed to the page as JSON {x, y, z}.
 */
public class AccelerometerSensorData {

    private final float x;
    private final float y;
    private final float z;

    public AccelerometerSensorData(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
