/*
 * Exposes the /proxy and /proxyModel endpoints that UrlInterceptor forwards gk-bearing requests
 * to, for GET and POST alike, and allows cross-origin calls from any origin. Each endpoint passes
 * gk and the raw request and response to AccessProxyService, which produces the output, so both
 * methods return void.
 */
package com.garralin.ns.proxy.controller;

import com.garralin.ns.proxy.service.AccessProxyService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务代理相关接口")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/")
public class ProxyController {

    @Autowired
    private AccessProxyService proxyService;

    @RequestMapping(value = {"/proxy"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public void method(@RequestParam("gk") String gk, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // gk is a required @RequestParam, so a request reaching this mapping without it is
        // rejected by Spring before the service is called.
        proxyService.proxy(gk, request, response);
    }

    @RequestMapping(value = {"/proxyModel"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public void proxyModel(@RequestParam("gk") String gk, HttpServletRequest request, HttpServletResponse response) throws Exception {
        proxyService.proxyModel(gk, request, response);
    }
}
