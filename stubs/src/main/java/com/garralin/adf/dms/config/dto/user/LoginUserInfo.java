// Stand-in for the maker's class LoginUserInfo.
package com.garralin.adf.dms.config.dto.user;

import lombok.Data;

@Data
public class LoginUserInfo {
    private String userId;
    private String userName;
    private String roleId;
    private String xzqdm;
    private String tenantId;
    private String tenantKey;
    private boolean tenantAdmin;
    private String requestUserAgent;
    private String requestRemoteAddr;
}
