/*
 * Reuses the REST service behaviour it inherits and replaces only the per-catalogue statistics.
 * Every group from getAllGroups becomes one child entry with the group's id and name and a fixed
 * count of 1. The root entry is named "总数", and its count equals the number of groups, so for
 * example three groups give three children and a total of 3.
 */
package com.garralin.ns.share.service.impl;

import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.mapper.RestServiceGroupMapper;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.share.service.IRestServiceParamsService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceTokenService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RestCompementServiceServiceImpl extends RestServiceServiceImpl {

    @Resource
    private IRestServiceParamsService iRestServiceParamsService;

    @Resource
    private IRestServiceHotTagService iRestServiceHotTagService;

    @Resource
    private RestServiceGroupMapper restServiceGroupMapper;

    @Resource
    private IRestServiceTokenService iRestServiceTokenService;

    @Resource
    private IRestServiceProxyAuthorizeService iRestServiceProxyAuthorizeService;


    @Override
    public RestStatInfo getStatInfo(int type,String catalogId) {
        RestStatInfo statInfo=new RestStatInfo();
        statInfo.setName("总数");
        List<RestServiceGroup> groups=getAllGroups(type);
        statInfo.setChildren(new ArrayList<>());
        for(RestServiceGroup group:groups) {
            RestStatInfo temp=new RestStatInfo();
            temp.setId(group.getId());
            temp.setName(group.getName());
            RestServiceInfoQueryParams queryParams=new RestServiceInfoQueryParams();
            temp.setCount(1);
            statInfo.getChildren().add(temp);
        }
        statInfo.setCount(groups.size());
        return statInfo;
    }

}
