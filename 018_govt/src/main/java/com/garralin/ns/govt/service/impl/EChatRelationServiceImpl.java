/*
 * Registers the token's user with an external chat server over HTTP unless the server already
 * lists them. addUser resolves the user from the token, fetches the whole user list, and posts a
 * new record only when no entry's auid equals the user id. Both requests build their URL from
 * EchartHelper's base URL plus a path. Any nonzero code in the JSON reply is treated as failure
 * and thrown with the reply's msg.
 */
package com.garralin.ns.govt.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.govt.component.EchartHelper;
import com.garralin.ns.govt.dto.AuthorizeServiceDTO;
import com.garralin.ns.govt.service.EChatRelationService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EChatRelationServiceImpl implements EChatRelationService {
    @Autowired
    private ITokenService tokenService;

    @Autowired
    private EchartHelper echartHelper;

    @Override
    public void addUser(AuthorizeServiceDTO authorizeServiceDTO) throws Exception {
        SysUserDTO user = tokenService.querySysUserByToken(authorizeServiceDTO.getToken());
        List<JSONObject> echarUsers = getEChatUsers();
        // Matching compares the user id with each entry's auid read as a string; an empty list
        // yields null, which leads to the add.
        JSONObject jsonObject = echarUsers.stream().filter(f -> user.getId().equals(f.getString("auid"))).findFirst().orElse(null);
        if (ObjectUtil.isEmpty(jsonObject)) {
            JSONObject object = new JSONObject();
            object.put("auid", user.getId());
            object.put("name", user.getUsername());
            // The token field is filled with the user id, not with the caller's token.
            object.put("token", user.getId());
            addEChatUser(object);
        }
    }

    private List<JSONObject> getEChatUsers() throws Exception {
        HttpRequest post = HttpUtil.createPost(echartHelper.getUrl() + echartHelper.getVersion());
        // one oversized page so that all users come back in a single request
        post.body("{\"page\": 1,\"size\":1000000}");
        HttpResponse execute = post.execute();
        String body = execute.body();
        JSONObject jsonObject = JSONObject.parseObject(body);
        if (jsonObject.getInteger("code") != 0) throw new Exception(jsonObject.getString("msg"));
        // The data field is re-read as its JSON text and parsed into a list of objects.
        return JSONObject.parseArray(jsonObject.getString("data"), JSONObject.class);
    }

    private void addEChatUser(JSONObject jsonObject) throws Exception {
        HttpRequest post = HttpUtil.createPost(echartHelper.getUrl() + echartHelper.getAddUser());
        post.body(jsonObject.toJSONString());
        HttpResponse execute = post.execute();
        String body = execute.body();
        JSONObject info = JSONObject.parseObject(body);
        if (0 != info.getInteger("code")) throw new Exception(info.getString("msg"));
    }

    private void refreshEChatUser() {

    }

}
