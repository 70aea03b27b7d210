/*
 * Manages REST service records through MyBatis-Plus: paged search, lookup by group, id or name,
 * name-uniqueness checks, insert, update, delete and statistics. RestService rows are handed out
 * as RestServiceInfo by casting, and RestServiceInfo values are cast back to RestService before
 * saving. Searches filtered by label or name also raise each returned record's visit count and
 * pass its label ids to the hot-tag service. When an update changes a service's URL, every stored
 * token for that service is re-pointed through the proxy-authorize service, which makes an HTTP
 * call. Group statistics reuse the paged search with a one-row page so that only the match total
 * is used.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestService;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceParam;
import com.garralin.ns.share.entity.RestServiceStatInfo;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestServiceGroupMapper;
import com.garralin.ns.share.mapper.RestServiceMapper;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.share.service.IRestServiceParamsService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceService;
import com.garralin.ns.share.service.IRestServiceTokenService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceServiceImpl extends ServiceImpl<RestServiceMapper, RestService> implements IRestServiceService {
    @Autowired
    private IRestServiceParamsService restServiceParamsService;
    @Autowired
    private IRestServiceHotTagService restServiceHotTagService;
    @Autowired
    private RestServiceGroupMapper restServiceGroupMapper;
    @Autowired
    private IRestServiceTokenService restServiceTokenService;
    @Autowired
    private IRestServiceProxyAuthorizeService proxyService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public IPage<com.garralin.ns.share.entity.RestServiceInfo> searchPage(RestServiceInfoQueryParams queryParams) {
        // A page or row count of zero or below returns an empty page without querying.
        if (!(queryParams.getPage() > 0 && queryParams.getRows() > 0)) {
            return new Page<>();
        }
        Page<RestService> dataServicePage = new Page<>(queryParams.getPage(), queryParams.getRows());
        IPage<RestService> result = baseMapper.searchPage(dataServicePage, queryParams);

        // Only searches with a label or name filter count as visits; a plain browse leaves counts
        // untouched.
        if (!StringUtils.isBlank(queryParams.getLabelId()) || !StringUtils.isBlank(queryParams.getName())) {
            setVisitCount(result.getRecords());
        }
        return convertTo(result);
    }

    /**
     * Copies the paging numbers unchanged so the caller sees the same totals as the underlying
     * query.
     */
    private IPage<com.garralin.ns.share.entity.RestServiceInfo> convertTo(IPage<RestService> srcPage) {
        IPage<com.garralin.ns.share.entity.RestServiceInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return tarPage;
    }

    /**
     * Each element is cast rather than copied, so the returned list holds the same objects the
     * query produced.
     */
    private List<com.garralin.ns.share.entity.RestServiceInfo> convertTo(List<RestService> srcLst) {
        return srcLst.stream()
                .map(f -> (com.garralin.ns.share.entity.RestServiceInfo) f)
                .collect(Collectors.toList());
    }

    @Override
    public List<RestServiceInfo> searchByGroup(int type, String groupId) {
        QueryWrapper<RestService> serviceWrapper = new QueryWrapper<>();
        if (StringUtils.isNotBlank(groupId)) {
            serviceWrapper.lambda().eq(RestServiceInfo::getGroupId, groupId);
        }
        List<RestService> result = list(serviceWrapper);
        return convertTo(result);
    }

    @Override
    public List<RestServiceInfo> searchByIds(int type, List<String> ids) {
        QueryWrapper<RestService> serviceWrapper = new QueryWrapper<>();
        serviceWrapper.lambda().in(RestServiceInfo::getId, ids);
        List<RestService> result = list(serviceWrapper);
        return convertTo(result);
    }

    @Override
    public Boolean checkNameExist(int type, String groupId, String name, String id) {
        QueryWrapper<RestService> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceInfo::getType, type).eq(RestServiceInfo::getName, name).eq(RestServiceInfo::getGroupId, groupId);
        if (StrUtil.isNotBlank(id)) {
            queryWrapper.lambda().ne(RestServiceInfo::getId, id);
        }
        long num = this.count(queryWrapper);
        return num > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean updateOne(com.garralin.ns.share.entity.RestServiceInfo restService) throws Exception {
        // The stored record is read before updating so its old URL can be compared with the new
        // one.
        com.garralin.ns.share.entity.RestServiceInfo temp = getOneById(restService.getType(), restService.getId());
        if (temp == null) {
            return false;
        }
        restService.setUpdateTime(new Date());
        updateById((RestService) restService);
        // 更新服务的url后，需查询是否有相应的token，若有，需更新token对应的外部访问地址
        if (StringUtils.isBlank(restService.getUrl())) {
            restService.setUrl("");
        }
        if (StringUtils.isBlank(temp.getUrl())) {
            temp.setUrl("");
        }
        if (temp.getUrl().equals(restService.getUrl())) {
            return true;
        }
        QueryWrapper<RestServiceToken> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceToken::getServiceId, restService.getId());
        List<RestServiceToken> tokens = restServiceTokenService.list(queryWrapper);
        // Each token for the service is re-pointed to the new URL; a false result from the proxy
        // call does not stop the loop or change the return value.
        for (RestServiceToken token : tokens) {
            proxyService.updateUrl(token.getToken(), restService.getUrl());
        }
        return true;
    }

    @Override
    public AccessStatInfo getAccessStatInfo(int type) {
        AccessStatInfo accessStatInfo = new AccessStatInfo();
        accessStatInfo.setDay(baseMapper.getTodayAccessCount());
        accessStatInfo.setSum(baseMapper.getAccessCount());
        return accessStatInfo;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(com.garralin.ns.share.entity.RestServiceInfo restService) {
        // Creation and update times are set to the same instant for a new record.
        restService.setCreateTime(new Date());
        restService.setUpdateTime(restService.getCreateTime());
        this.save((RestService) restService);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteByIdList(int type, List<String> ids) {
        QueryWrapper<RestServiceParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().in(RestServiceParam::getServiceId, ids);
        restServiceParamsService.remove(queryWrapper);
        return removeByIds(ids);
    }

    @Override
    public com.garralin.ns.share.entity.RestServiceInfo getOneById(int type, String id) {
        com.garralin.ns.share.entity.RestServiceInfo restService = getById(id);
        return restService;
    }

    @Override
    public com.garralin.ns.share.entity.RestServiceInfo getOneByName(int type, String groupId, String name) {
        QueryWrapper<RestService> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceInfo::getName, name).eq(RestServiceInfo::getType, type).eq(RestServiceInfo::getGroupId, groupId);
        com.garralin.ns.share.entity.RestServiceInfo restService = getOne(wrapper);
        return restService;
    }

    @Override
    public List<RestServiceGroup> getAllGroups(int type) {
        QueryWrapper<RestServiceGroup> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceGroup::getType, type).orderByDesc(RestServiceGroup::getId);
        return restServiceGroupMapper.selectList(wrapper);
    }

    @Override
    public RestServiceStatInfo getStatInfo(RestServiceInfoQueryParams queryParams) {
        RestServiceStatInfo statInfo = new RestServiceStatInfo();
        statInfo.setXzq(new ArrayList<>());
        statInfo.setGroups(baseMapper.searchDistinctValues("f_groupid", queryParams));
        statInfo.setYear(new ArrayList<>());
        return statInfo;
    }

    @Override
    public RestStatInfo getStatInfo(int type, String catalogId) {
        RestStatInfo statInfo = new RestStatInfo();
        long totalCount = 0;
        long count = 0;
        statInfo.setName("总数");
        List<RestServiceGroup> groups = getAllGroups(type);
        statInfo.setChildren(new ArrayList<>());
        for (RestServiceGroup group : groups) {
            RestStatInfo temp = new RestStatInfo();
            temp.setId(group.getId());
            temp.setName(group.getName());
            RestServiceInfoQueryParams queryParams = new RestServiceInfoQueryParams();
            // Only services that are in the catalog and belong to this group are counted.
            queryParams.setIsInCatalog(1);
            queryParams.setGroupId(group.getId());
            queryParams.setRows(1);
            queryParams.setPage(1);
            count = getCount(queryParams);
            temp.setCount(count);
            statInfo.getChildren().add(temp);
            totalCount += count;
        }
        statInfo.setCount(totalCount);
        return statInfo;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addServiceView(String id) {
        RestService restService = getById(id);
        if (ObjectUtil.isNotNull(restService)) {
            if (ObjectUtil.isNull(restService.getCount())) {
                restService.setCount(0);
            }
            restService.setCount(restService.getCount() + 1);
            saveOrUpdate(restService);
        }
    }

    /**
     * A page of size 1 fetches at most one row, but the page total still reflects every matching
     * record; the total is narrowed to int.
     */
    private int getCount(RestServiceInfoQueryParams queryParams) {
        Page<RestService> dataServicePage = new Page<>(1, 1);
        IPage<RestService> result = baseMapper.searchPage(dataServicePage, queryParams);
        return (int) result.getTotal();
    }

    private void setVisitCount(List<RestService> services) {
        // Records without label ids still get their visit count raised; only their labels are
        // skipped.
        if (services == null || services.stream().count() == 0) {
            return;
        }
        List<String> labelIds = new ArrayList<>();
        for (RestService restService : services) {
            if (ObjectUtil.isNull(restService.getCount())) {
                restService.setCount(0);
            }
            restService.setCount(restService.getCount() + 1);
            updateById(restService);
            if (StringUtils.isBlank(restService.getLabelIds())) {
                continue;
            }
            // Label ids are split on commas without trimming or removing duplicates, so a label
            // shared by two services is passed twice.
            String[] ids = restService.getLabelIds().split(",");
            for (String str : ids) {
                labelIds.add(str);
            }
        }
        if (labelIds == null || labelIds.stream().count() == 0) {
            return;
        }
        restServiceHotTagService.addWeight(labelIds);
    }
}
