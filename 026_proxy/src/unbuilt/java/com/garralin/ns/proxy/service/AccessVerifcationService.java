/*
 * Declares the token check that turns a gk and a request into a JSON verification result.
 */
package com.garralin.ns.proxy.service;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

public interface AccessVerifcationService {

    public JSONObject verification(String gk, HttpServletRequest request)throws Exception;

}
