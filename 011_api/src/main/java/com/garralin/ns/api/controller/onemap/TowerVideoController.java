/*
 * Serves tower video data over three GET endpoints, each delegating to TowerVideoService and
 * wrapping the outcome in a BaseObjectResponse. The JSON-data endpoint turns the service's
 * TowerVideo records into a list of GeoJSON Feature maps with point geometry. The token endpoint
 * returns whatever the service's temporary-token call yields. The stream endpoint first requires
 * device and channel codes, fills a missing token from that same token call and a missing type
 * with "4", and then asks the service for the stream. In every endpoint an exception becomes the
 * message of a response whose status is set to "FAILURE".
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.onemap.entity.TowerVideo;
import com.garralin.ns.onemap.service.TowerVideoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 铁塔视联
 */
@Api(tags = "铁塔视联")
@RestController
@RequestMapping("/towerVideo")
public class TowerVideoController extends BaseController {


    /**
     * 铁塔视联
     */
    @Resource
    private TowerVideoService towerVideoService;


    /**
     * @description: 创建铁塔视联数据
     * @param: request
     * @param: towerVideo
     * @return BaseObjectResponse
     */
    @ApiOperation("创建铁塔视联的json数据")
    @GetMapping(value = "/buildTowerVideoJsonData" , produces = "application/json")
    public BaseObjectResponse buildTowerVideoJsonData(HttpServletRequest request , @ModelAttribute TowerVideo towerVideo){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The incoming TowerVideo is bound from query parameters and passed through unchanged
            // as the query criteria; a null list from the service would throw on isEmpty and end
            // in the catch below.
            List<TowerVideo> towerVideoList = towerVideoService.buildTowerVideoJsonData(towerVideo);
            // On an empty list no data is set, so the caller gets a response without data rather
            // than an empty array.
            if(!towerVideoList.isEmpty()){
                // 组装为GeoJSON要素列表
                List<LinkedHashMap<String,Object>> list = new ArrayList<>();
                towerVideoList.forEach(item->{
                    // LinkedHashMap keeps insertion order, so each feature serializes with type,
                    // properties and geometry in that order, and its properties in the order they
                    // are put below.
                    LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                    linkedHashMap.put("type","Feature");
                    LinkedHashMap<String,Object> properties = new LinkedHashMap<>();
                    // The record id is written under both OID and OBJECTID, while province, image
                    // and type are fixed values that are the same for every feature.
                    properties.put("OID",item.getId());
                    properties.put("OBJECTID",item.getId());
                    properties.put("name",item.getName());
                    properties.put("province","湖南");
                    properties.put("image","icon_video.png");
                    properties.put("geom",item.getGeom());
                    properties.put("channelCode",item.getChannelCode());
                    properties.put("deviceCode",item.getDeviceCode());
                    properties.put("type",4);
                    linkedHashMap.put("properties",properties);
                    LinkedHashMap<String,Object> geometry = new LinkedHashMap<>();
                    geometry.put("type","Point");
                    // The pair is built as getLng then getLan, in that order, because GeoJSON
                    // reads the first position value as x; both values stay strings as the entity
                    // returns them.
                    geometry.put("coordinates",new String[]{item.getLng(),item.getLan()});
                    linkedHashMap.put("geometry",geometry);
                    list.add(linkedHashMap);
                });
                // The whole feature list is set as data in one step, after every record has been
                // converted.
                response.setData(list);
            }
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * @description: 获取铁塔视频临时token
     * @return BaseObjectResponse
     */
    @ApiOperation("获取铁塔视频临时token")
    @GetMapping(value = "/getTowerVideoToken" , produces = "application/json")
    public BaseObjectResponse getTowerVideoToken(HttpServletRequest request){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            response.setData(towerVideoService.getTowerVideoToken());
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    /**
     * @description: 获取铁塔视频直播流
     * @param: request
     * @return BaseObjectResponse
     */
    @ApiOperation("获取铁塔视频直播流")
    @GetMapping(value = "/getTowerVideoByToken" , produces = "application/json")
    public BaseObjectResponse getTowerVideoByToken(HttpServletRequest request,@ModelAttribute TowerVideo towerVideo){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // 设备编码 通道编码 必传
            if(StrUtil.isBlank(towerVideo.getChannelCode()) || StrUtil.isBlank(towerVideo.getDeviceCode())){
                // Both codes are checked before any token call is made, so a request missing
                // either one fails without contacting the token source.
                throw new Exception("设备编码或通道编码为空，请确认！");
            }
            // 获取铁塔视频临时token
            if(StrUtil.isBlank(towerVideo.getToken())){
                // A token supplied by the caller is reused as is; only a blank one triggers a
                // fresh fetch through the same service call that getTowerVideoToken uses.
                towerVideo.setToken(towerVideoService.getTowerVideoToken());;
            }
            // 播放类型 默认为4
            if(StrUtil.isBlank(towerVideo.getType())){
                towerVideo.setType("4");
            }
            // This check runs after the fetch, so it catches a fetch that came back blank and
            // stops the request before the stream call.
            if(StrUtil.isBlank(towerVideo.getToken())){
                throw new Exception("获取临时token失败，请联系管理员！");
            }
            // By now the request object carries device code, channel code, token and type, and it
            // is handed whole to the service.
            response.setData(towerVideoService.getTowerVideoByToken(towerVideo));
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
}
