// Licence stand-in for the maker's LicChecker: check(...) ALWAYS refuses, by throwing, whatever the
// module, setting or date. There is no key and no flag that lets it pass.
package com.garralin.adf.gis.basic;

public final class LicChecker {

    public enum EnumModule {
        modCore(1), modMIS(2), modGIS(3);

        public final int value;

        EnumModule(int value) {
            this.value = value;
        }
    }

    private LicChecker() {
    }

    public static void check(int module) {
        throw new IllegalStateException("系统未授权，服务不可用（模块 " + module + "）");
    }
}
