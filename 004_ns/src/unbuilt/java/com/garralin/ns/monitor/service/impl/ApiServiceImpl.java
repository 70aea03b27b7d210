/*
 * Implements ApiService by delegating to the share modules. Authorization goes to
 * IRestServiceAuthorize, and service details go to the unified service-info lookup. Service
 * listings are ShareServiceService queries built with MyBatis-Plus lambda wrappers. Catalog chart
 * data comes from the catalog and catalog-node services, and component counts come from the
 * component service. The class holds no state beyond its injected collaborators.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.ServiceInfoDTO;
import com.garralin.ns.monitor.service.ApiService;
import com.garralin.ns.share.dto.RestServiceAuthorizeDTO;
import com.garralin.ns.share.entity.RestServiceCatalog;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.service.IRestServiceAuthorize;
import com.garralin.ns.share.service.IRestServiceCatalogNodeService;
import com.garralin.ns.share.service.IRestServiceCatalogService;
import com.garralin.ns.share.service.impl.RestCompementServiceServiceImpl;
import com.garralin.ns.share.service.impl.UnityServiceInfoServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.dto.SysUserDTO;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ApiServiceImpl implements ApiService {

    @Resource
    private UnityServiceInfoServiceImpl unityServiceInfoService;

    @Resource
    private IRestServiceAuthorize restServiceAuthorize;

    @Resource
    private IRestServiceCatalogService restServiceCatalogService;

    @Resource
    private IRestServiceCatalogNodeService restServiceCatalogNodeService;

    @Resource
    private RestCompementServiceServiceImpl restCompementServiceService;

    @Resource
    private ShareServiceService shareServiceService;

    @Override
    public void batchAuth(SysUserDTO auther, List<SysUserDTO> applyers, List<String> serviceIds, Date upTime, Integer type, Integer AuthorizerType, String ipScope,String frequency) throws Exception {
        // Packs the arguments into one RestServiceAuthorizeDTO. upTime becomes serviceEndTime and
        // AuthorizerType becomes authorizerType, so callers must pass the service end time in
        // upTime.
        restServiceAuthorize.batchAuth(RestServiceAuthorizeDTO.builder().applyers(applyers).auther(auther).serviceIds(serviceIds).type(type).authorizerType(AuthorizerType).serviceEndTime(upTime).ipScope(ipScope).frequency(frequency).build());
    }

    @Override
    public ServiceInfoDTO getResourceUrl(String id,Integer type) throws Exception {
        ServiceInfoDTO serviceInfoDTO = new ServiceInfoDTO();
        // getOneById takes type before id, the reverse of this method's parameter order.
        RestServiceInfo oneById = unityServiceInfoService.getOneById(type, id);
        // The empty ignore array means every property with a matching name is copied onto the
        // fresh DTO.
        BeanUtil.copyProperties(oneById, serviceInfoDTO, new String[]{});
        return serviceInfoDTO;
    }

    @Override
    public List<String> queryServiceIds(String name) {
        // like wraps name in wildcards, so this matches services whose name contains it. Only the
        // id column is selected, and each value is cast to String.
        return shareServiceService.listObjs(Wrappers.lambdaQuery(ShareService.class).like(ShareService::getName, name).select(ShareService::getId),item-> (String) item);
    }

    @Override
    public List<ShareService> queryService(Integer group) {
        // Loads every column of each service whose group id equals group.
        return shareServiceService.list(Wrappers.lambdaQuery(ShareService.class).eq(ShareService::getGroupId, group));
    }

    @Override
    public List<ShareService> queryService(Integer group, SFunction<ShareService, ?>... columns) {
        return shareServiceService.list(Wrappers.lambdaQuery(ShareService.class).eq(ShareService::getGroupId, group).select(columns));
    }

    @Override
    public List<EchartsResultDTO> queryServiceCatalog(Integer type) throws Exception {
        List<EchartsResultDTO> result = new ArrayList<>();
        Wrappers.lambdaQuery();
        List<RestServiceCatalog> list = restServiceCatalogService.listByType(type);
        // Only the first catalog flagged as default (isDefault == 1) is used. If there is none,
        // the method returns the empty list built above.
        RestServiceCatalog restServiceCatalog = list.stream().filter(f -> f.getIsDefault() == 1).findFirst().orElse(null);
        if (restServiceCatalog != null) {
            List<Tree<String>> allNodes = restServiceCatalogNodeService.getAllNodes(Arrays.asList(restServiceCatalog.getId()), 0, "1");
            result = allNodes.stream().map(m -> {
                // Each tree node becomes a chart entry named by its name field, with dataCount
                // parsed as a Long. A dataCount that is not an integer string makes Long.valueOf
                // throw NumberFormatException.
                return EchartsResultDTO.builder().name(m.get("name").toString()).value(Long.valueOf(m.get("dataCount").toString())).build();
            }).collect(Collectors.toList());
        }
        return result;
    }

    @Override
    public ServiceInfoDTO ServiceInfoByFilter(String name, Integer type) {
        ServiceInfoDTO serviceInfoDTO = new ServiceInfoDTO();
        // Does the same copy as getResourceUrl, but finds the service by type and name, with null
        // passed as the middle argument.
        RestServiceInfo oneByName = unityServiceInfoService.getOneByName(type, null, name);
        BeanUtil.copyProperties(oneByName, serviceInfoDTO, new String[]{});
        return serviceInfoDTO;
    }

    @Override
    public Long queryComponent() {
        // Returns the component service's row count as is.
        return restCompementServiceService.count();
    }
}
