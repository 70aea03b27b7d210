/*
 * Sends a logged-in user to the cloud drive. The service first looks up the user's drive account
 * from the user id and token, then logs in as that account. The returned session cookie value is
 * re-issued to the browser as "cloudreve-session" on path "/", path_tmp is reset to empty, and the
 * browser is redirected to the drive's home at the root folder. Any exception on this path ends in
 * a 500 error, unless the response has already been committed.
 */
package com.garralin.ns.api.controller.gzt;

import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.gzt.entity.CloudreveRelation;
import com.garralin.ns.gzt.service.ICloudreveService;
import com.garralin.ns.sys.config.ConfigConst;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.net.HttpCookie;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 个人云盘
 */
@Api(tags = "个人云盘")
@RestController
@RequestMapping("/cloudreveLogin")
public class CloudreveController {

    @Autowired
    private ICloudreveService cloudreveService;

    /**
     * 登录后跳转云盘
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public void login(String userId, String token, HttpServletResponse response) {
        try {
            CloudreveRelation cloudreveRelation = cloudreveService.queryByUserId(userId, token);
            HttpCookie cookie = cloudreveService.login(cloudreveRelation.getUserId(), cloudreveRelation.getCuname());
            // Only the value of the service's cookie is copied. The new cookie has no domain set,
            // so the browser ties it to the host that serves this response.
            Cookie cookies = new Cookie("cloudreve-session", cookie.getValue());
            Cookie cookiesPath = new Cookie("path_tmp", "");
            cookies.setPath("/");
            cookiesPath.setPath("/");
            response.addCookie(cookies);
            response.addCookie(cookiesPath);

            // "home" is appended to the configured url directly, so that url has to end with "/".
            // The query value %2F is an encoded "/" and opens the root folder.
            response.sendRedirect((String) ConfigConst.CLOUDREVECONFIG.get("url") + "home?path=%2F");
        } catch (Exception e) {
            ResponseDataBase.error(e.getMessage());
            // Once sendRedirect has run, the response is committed, and calling sendError would
            // then throw IllegalStateException. The check therefore lets the error status be sent
            // only when nothing has been written yet.
            if (!response.isCommitted()) {
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                } catch (IOException ignored) {
                    // client connection is gone; nothing more can be sent
                }
            }
        }
    }

}
