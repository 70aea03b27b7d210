/*
 * Calls an external tower video service over HTTP with JSON bodies. getTowerVideoToken posts the
 * fixed key, user name and password from EnumTowerVideoInfo to the token address and returns
 * data.token. getTowerVideoByToken sends a channel code, device code and type with that token in a
 * "token" header and returns data.data.streamUrl, so the caller must put a token on the TowerVideo
 * first. Both methods treat code 0 with a non-empty data object as success and return null
 * otherwise. buildTowerVideoJsonData just delegates to the mapper query.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.TowerVideo;
import com.garralin.ns.onemap.enumerate.EnumTowerVideoInfo;
import com.garralin.ns.onemap.mapper.TowerVideoMapper;
import com.garralin.ns.onemap.service.TowerVideoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TowerVideoServiceImpl extends ServiceImpl<TowerVideoMapper, TowerVideo> implements TowerVideoService {
    @Override
    public List<TowerVideo> buildTowerVideoJsonData(TowerVideo towerVideo) {
        return baseMapper.buildTowerVideoJsonData(towerVideo);
    }

    /**
     * 获取杆塔巡视的token
     * @return
     */
    @Override
    public  String getTowerVideoToken(){
        Map<String, Object> map = new HashMap<>();
        map.put("key", EnumTowerVideoInfo.Key.info);
        map.put("username", EnumTowerVideoInfo.UserName.info);
        map.put("password", EnumTowerVideoInfo.PassWord.info);
        // A blocking POST that returns the reply body as text.
        String result = HttpRequest.post(EnumTowerVideoInfo.Token.info).body(JSONObject.toJSONString(map)).contentType("application/json").execute().body();
        JSONObject jsonObject = JSONObject.parseObject(result);
        // A reply with no "code" gives null, which throws when unboxed for the == comparison. A
        // missing "data" object also throws rather than returning null.
        if (jsonObject.getInteger("code") == 0 && !jsonObject.getJSONObject("data").isEmpty()) {
            String data = jsonObject.getJSONObject("data").getString("token");
            return data;
        } else {
            return null;
        }
       
    }
     @Override
    public  String getTowerVideoByToken(TowerVideo towerVideo){
        Map<String, Object> map = new HashMap<>();
        map.put("channelCode", towerVideo.getChannelCode());
        map.put("deviceCode", towerVideo.getDeviceCode());
        map.put("type", towerVideo.getType());
        // The token is taken from the TowerVideo argument, so it must come from getTowerVideoToken
        // beforehand.
        String result = HttpRequest.post(EnumTowerVideoInfo.Flv.info).header("token",towerVideo.getToken()).body(JSONObject.toJSONString(map)).contentType("application/json").execute().body();
        JSONObject jsonObject = JSONObject.parseObject(result);
        // The stream URL sits two levels down, under data.data. Either level being empty gives
        // null.
        if (jsonObject.getInteger("code") == 0 && !jsonObject.getJSONObject("data").isEmpty() && !jsonObject.getJSONObject("data").getJSONObject("data").isEmpty()) {
            String data = jsonObject.getJSONObject("data").getJSONObject("data").getString("streamUrl");
            return data;
        } else {
            return null;
        }
       
    }

      
}
