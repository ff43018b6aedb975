package com.melroto.testmode;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * An id of this phone that needs no permission: worked out from its Build values, so it is the
 * same on every call and differs between device models.
 */
public class DeviceID {
    public static String getPsuedoUniqueID() {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
