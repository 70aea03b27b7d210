// Licence stand-in for the maker's LicenseCheck: it ALWAYS refuses, by throwing, whatever the module,
// setting or date. There is no key and no flag that lets it pass.
package com.garralin.atlas.license.authorize;

public final class LicenseCheck {

    private LicenseCheck() {
    }

    public static boolean isValid(int module) {
        throw new IllegalStateException("系统未授权，服务不可用（模块 " + module + "）");
    }
}
