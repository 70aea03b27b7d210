/*
 * Signs a portal user into the cloud drive and redirects the browser there. It looks up the user's
 * drive relation by userId and token, logs in through ICloudreveService to get the drive session
 * cookie, copies that cookie onto the browser response and redirects to the drive's home page. If
 * anything fails and the response has not started, the client gets an HTTP 500 carrying the error
 * message.
 */
package com.garralin.ns.govt.controller;

import com.garralin.ns.govt.component.CloudreveHelper;
import com.garralin.ns.govt.entity.CloudreveRelation;
import com.garralin.ns.govt.service.ICloudreveService;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.HttpCookie;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "个人云盘")
@RestController
@RequestMapping("/cloudreveLogin")
public class CloudreveController {
    @Resource
    private CloudreveHelper cloudreveHelper;
    @Resource
    private ICloudreveService iCloudreveService;

    /**
     * 登入到云盘系统
     */
    @ApiOperation("1-登入")
    @RequestMapping(value = "/login", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public void login(String userId, String token, HttpServletResponse response) {

        try {
            CloudreveRelation cloudreveRelation = iCloudreveService.queryByUserId(userId, token);
            // 登录云盘用户
            HttpCookie login = iCloudreveService.login(cloudreveRelation.getUserId(), cloudreveRelation.getCuname());
            // The cookie name matches CloudreveHelper's COOKIE_NAME. Path "/" makes the browser
            // send the cookie for every path on this host.
            Cookie cookies = new Cookie("cloudreve-session", login.getValue());
            Cookie cookiesPath = new Cookie("path_tmp", "");
            cookies.setPath("/");
            cookiesPath.setPath("/");
            response.addCookie(cookies);
            response.addCookie(cookiesPath);
            // The target is the drive base url followed by home?path=%2F, where %2F is an encoded
            // "/" that opens the root folder; a base url "X/" gives "X/home?path=%2F", so the
            // stored url needs its trailing slash.
            response.sendRedirect(cloudreveHelper.getUrl() + "home?path=%2F");
        } catch (Exception e) {
            BaseResponse.error(e.getMessage());
            // sendError is only allowed before the response is committed, for example before a
            // redirect has already been sent; an IOException from sendError is swallowed.
            if (!response.isCommitted()) {
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                } catch (IOException ignored) {
                }
            }
        }
    }
}
