// Stand-in for the maker's class ThreadLocalUtil.
package com.garralin.adf.dms.config.util;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import java.util.HashMap;
import java.util.Map;

public class ThreadLocalUtil {

    private static final String CURRENT_USER = "currentUser";
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void set(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static Object get(String key) {
        return VALUES.get().get(key);
    }

    public static void addCurrentUser(LoginUserInfo user) {
        set(CURRENT_USER, user);
    }

    public static LoginUserInfo getCurrentUser() {
        return (LoginUserInfo) get(CURRENT_USER);
    }

    public static void removeUser() {
        VALUES.get().remove(CURRENT_USER);
    }
}
