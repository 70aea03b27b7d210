// Stand-in for the maker's class LoginUserService.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import javax.servlet.http.HttpServletRequest;

public interface LoginUserService {

    LoginUserInfo getUserInfo(HttpServletRequest request);
}
