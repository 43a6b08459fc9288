package com.bribeza.base.crash;

import com.uc.crashsdk.b.b;
import com.uc.crashsdk.b.g;

/**
 * Fills the SDK's configuration objects with fixed values.
 */
final class CrashConfigProvider implements com.uc.crashsdk.b.e {
    private CrashConfigProvider() {
    }

    CrashConfigProvider(byte unused) {
        this();
    }

    @Override
    public final void a(b properties) {
        properties.a = "Yolo";
        properties.e = "Yolo";
        properties.f = "crash";
        // Per-type limits come from limitFor: Java 500, Native 1500, Unexp 500.
        properties.i = limitFor(com.uc.crashsdk.b.f.Java);
        properties.j = limitFor(com.uc.crashsdk.b.f.Native);
        properties.k = limitFor(com.uc.crashsdk.b.f.Unexp);
        properties.b = null;
        properties.c = null;
        properties.d = null;
        properties.l = true;
        properties.m = ".jm";
        properties.n = false;
        properties.p = true;
        properties.o = false;
        properties.q = false;
        properties.g = 3600;
        properties.h = 10;
    }

    @Override
    public final void a(g extraConfig) {
        extraConfig.a = "2.0.0.0";
        extraConfig.b = "beta";
        extraConfig.c = "201511091830";
    }

    private static int limitFor(com.uc.crashsdk.b.f dataType) {
        if (dataType == com.uc.crashsdk.b.f.Java) {
            return 500;
        }
        if (dataType == com.uc.crashsdk.b.f.Native) {
            return 1500;
        }
        // Any other type yields 0.
        return dataType == com.uc.crashsdk.b.f.Unexp ? 500 : 0;
    }
}
