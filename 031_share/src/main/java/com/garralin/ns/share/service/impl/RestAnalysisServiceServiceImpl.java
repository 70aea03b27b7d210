/*
 * Serves the analysis-service catalogue on top of MyBatis-Plus: paged and filtered searches,
 * single lookups, create, update and delete, view counting, and group and access statistics. Paged
 * search and the stat summary both first call getSelectId, which reads the current HTTP request's
 * access_token and system_id headers to decide which catalogue ids the caller may see. Every
 * record read goes through setParams, which copies the group id into the group name, and is then
 * returned through convertTo as the shared RestServiceInfo type. An update whose URL changed also
 * pushes the new URL to every proxy authorization tied to the service's tokens.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestAnalysisService;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceStatInfo;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestAnalysisServiceMapper;
import com.garralin.ns.share.service.IRestAnalysisServiceService;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceTokenService;
import com.garralin.ns.share.service.RestServiceCatalogRoleService;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.service.ITokenService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class RestAnalysisServiceServiceImpl extends ServiceImpl<RestAnalysisServiceMapper, RestAnalysisService> implements IRestAnalysisServiceService {

    @Resource
    private IRestServiceHotTagService iRestServiceHotTagService;

    @Resource
    private IRestServiceTokenService iRestServiceTokenService;

    @Resource
    private IRestServiceProxyAuthorizeService iRestServiceProxyAuthorizeService;

    @Resource
    private ITokenService iTokenService;

    @Resource
    private RestServiceCatalogRoleService restServiceCatalogRoleService;


    /**
     * Runs inside a transaction that rolls back on any Exception, including the missing-token
     * exception thrown by getSelectId.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public IPage<RestServiceInfo> searchPage(RestServiceInfoQueryParams queryParams) throws Exception {
        // A paged query is run only when both page and rows are set; otherwise an empty Page is
        // returned and no headers are read.
        if (!ObjectUtil.isEmpty(queryParams.getPage())&&!ObjectUtil.isEmpty(queryParams.getRows())){
            Page<RestAnalysisService> servicePage = new Page(queryParams.getPage(),queryParams.getRows());
            List<String>selectId=getSelectId(queryParams.getCatalogId());
            // This writes the analysis type values into the caller's own params object before the
            // mapper call, so the caller sees that change afterwards.
            queryParams.setType(EnumServiceType.Analysis.values);
            IPage<RestAnalysisService>result=baseMapper.searchPage(servicePage,queryParams,selectId);
            // An isInCatalog value of exactly 1 hides the URL: for example, 1 clears every
            // record's URL, while null or 0 keeps it.
            boolean flag=ObjectUtil.isNotEmpty(queryParams.getIsInCatalog())&&queryParams.getIsInCatalog().equals(1);
            if(!result.getRecords().isEmpty()) {
                result.getRecords().forEach(f->{
                    setParams(f);
                    if(flag) {
                        f.setUrl(null);
                    }
                });
            }
            return convertTo(result);
        }else {
            return new Page<>();
        }
    }


    /**
     * Needs a live request bound to the current thread, because the headers are read from
     * RequestContextHolder. A null result is passed to the mapper instead of an id list.
     */
    private List<String> getSelectId(String catalogId) throws Exception{
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        String token=request.getHeader("access_token");
        // Only a missing header is rejected here; an empty access_token is passed on to the token
        // service.
        if (token==null){
            throw new Exception("access_token不能为空！");
        }
        // A non-blank system_id, together with a token that has at least one menu in system 2,
        // makes the method return null without looking up any roles.
        if (StringUtils.isNotBlank(request.getHeader("system_id")) && !iTokenService.queryUserMenuListByTokenAndSystem(token, 2).isEmpty()){
            return null;
        }else {
            List<SimpleRole>roleList=iTokenService.getRolesByToken(token);
            List<String> roleIds=roleList.stream().map(m->m.getId()).collect(Collectors.toList());
            List<String> rootRole=roleIds.stream().filter(f->"1".equals(f)).collect(Collectors.toList());
            List<String> list=restServiceCatalogRoleService.querySelectId(roleIds,EnumServiceType.Analysis.value,catalogId);
            // A role with id "1" returns null even when the catalogue query found ids; for
            // example, roles ["1","7"] return null. With roles ["7"] and an empty lookup the
            // result is also null, and only a non-empty lookup for non-root roles is returned.
            return rootRole.size()>0?null:list.size()==0?null: list;
        }
    }

    @Override
    public List<RestServiceInfo> searchByGroup(int type, String groupId) {
        QueryWrapper<RestAnalysisService> serviceWrapper=new QueryWrapper<>();
        // A blank groupId adds no condition, so every row in the table is listed.
        if (StringUtils.isNotBlank(groupId)){
            serviceWrapper.lambda().eq(RestServiceInfo::getGroupId,groupId);
        }
        List<RestAnalysisService> result=list(serviceWrapper);
        result.forEach(f->setParams(f));
        return convertTo(result);
    }

    @Override
    public List<RestServiceInfo> searchByIds(int type, List<String> ids) {
        QueryWrapper<RestAnalysisService> serviceWrapper=new QueryWrapper<>();
        // Rows are matched only by id; the type argument is not part of the query.
        serviceWrapper.lambda().in(RestServiceInfo::getId,ids);
        List<RestAnalysisService> result=list(serviceWrapper);
        result.forEach(f->setParams(f));
        return convertTo(result);
    }

    @Override
    public Boolean checkNameExist(int type, String groupId, String name, String id) {
        QueryWrapper<RestAnalysisService> queryWrapper = new QueryWrapper<>();
        // The query matches type and name across all groups, so groupId does not narrow it.
        // Passing an id leaves that row out, which lets an update keep its own name.
        queryWrapper.lambda().eq(RestServiceInfo::getType, type).eq(RestServiceInfo::getName, name);
        if (StrUtil.isNotBlank(id)) {
            queryWrapper.lambda().ne(RestServiceInfo::getId, id);
        }
        long num = count(queryWrapper);
        return num > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean updateOne(RestServiceInfo restService) throws Exception {
        restService.setUpdateTime(new Date());
        // The stored row is read before updateById runs, so temp keeps the old URL for the
        // comparison below. A missing row returns false and nothing is written.
        RestServiceInfo temp = getOneById(restService.getType(), restService.getId());
        if (temp == null) {
            return false;
        }

        // The cast throws ClassCastException unless the argument really is a RestAnalysisService.
        updateById((RestAnalysisService) restService);
        // Blank URLs on both sides become "" so the equals check cannot hit null and treats null
        // and "" as the same URL.
        if (StringUtils.isBlank(restService.getUrl())) {
            restService.setUrl("");
        }
        if (StringUtils.isBlank(temp.getUrl())) {
            temp.setUrl("");
        }

        // 如果服务地址发生变化，更新可授权服务地址
        if (temp.getUrl().equals(restService.getUrl())) return true;

        QueryWrapper<RestServiceToken> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceToken::getServiceId, restService.getId());
        List<RestServiceToken> tokens = iRestServiceTokenService.list(queryWrapper);
        // Each token issued for this service id gets its proxy authorization URL changed to the
        // new address, inside the same transaction.
        for (RestServiceToken token : tokens) {
            iRestServiceProxyAuthorizeService.updateUrl(token.getToken(), restService.getUrl());
        }
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceInfo restService) {
        restService.setCreateTime(new Date());
        // The update time is set from the creation time, so a new row starts with both timestamps
        // equal.
        restService.setUpdateTime(restService.getCreateTime());
        save((RestAnalysisService)restService);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteByIdList(int type, List<String> ids) {
        // Deletes by id only; the type argument does not limit which rows are removed.
        return removeByIds(ids);
    }

    @Override
    public RestServiceInfo getOneById(int type,String id) {
        RestAnalysisService service=getById(id);
        if(service!= null) {
            setParams(service);
        }
        return service;
    }

    @Override
    public RestServiceInfo getOneByName(int type, String groupId, String name) {
        QueryWrapper<RestAnalysisService> wrapper=new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceInfo::getName,name).eq(RestServiceInfo::getType,type);
        // getOne expects at most one row to match the name and type.
        RestAnalysisService service=getOne(wrapper);
        if(service!= null) {
            setParams(service);
        }
        return service;
    }

    @Override
    public List<RestServiceGroup> getAllGroups(int type) {
        // Each distinct group string becomes both the id and the name, and the type is always set
        // to Analysis whatever type is passed in.
        List<String> groups=baseMapper.searchAllGroups();
        List<RestServiceGroup> result = new ArrayList<>();
        for (String group : groups) {
            RestServiceGroup temp = new RestServiceGroup();
            temp.setName(group);
            temp.setId(group);
            temp.setType(EnumServiceType.Analysis.value);
            result.add(temp);
        }
        return result;
    }

    @Override
    public RestServiceStatInfo getStatInfo(RestServiceInfoQueryParams queryParams) throws Exception {
        RestServiceStatInfo statInfo=new RestServiceStatInfo();
        // This uses the same catalogue visibility rules as searchPage, so it also needs the
        // access_token header.
        List<String> selectId=getSelectId(queryParams.getCatalogId());
        statInfo.setXzq(new ArrayList<>());
        // Only the group list is filled, from the distinct f_groupid values under the same
        // filters; xzq and year are always returned as empty lists.
        statInfo.setGroups( baseMapper.searchDistinctValues("f_groupid",queryParams,selectId));
        statInfo.setYear(new ArrayList<>());
        return statInfo;
    }

    @Override
    public AccessStatInfo getAccessStatInfo(int type) {
        AccessStatInfo accessStatInfo=new AccessStatInfo();
        accessStatInfo.setDay(baseMapper.getTodayAccessCount());
        accessStatInfo.setSum(baseMapper.getAccessCount());
        return accessStatInfo;
    }

    /**
     * 以分组ID作为服务的分组名称
     */
    private void setParams(RestServiceInfo service) {
        service.setGroupName(service.getGroupId());
    }

    /**
     * The mapper returns one row per group, with that group's total in serviceCount.
     */
    @Override
    public RestStatInfo getStatInfo(int type, String catalogId) {
        RestStatInfo restStatInfo = RestStatInfo.builder().
                name("总数").
                children(new ArrayList<>()).
                count(0).
                build();
        List<RestAnalysisService>restAnalysisServiceList=baseMapper.getRestAnalysisServiceListByCatalogIdAndType(catalogId);
        if (!restAnalysisServiceList.isEmpty()){
            for (RestAnalysisService restAnalysisService : restAnalysisServiceList) {
                RestStatInfo info = RestStatInfo.builder().
                        id(restAnalysisService.getGroupId()).
                        name(restAnalysisService.getGroupId()).
                        count(restAnalysisService.getServiceCount()).
                        build();
                // The root count starts at 0 and adds each group's count; for example, groups with
                // 3 and 5 services give a total of 8.
                restStatInfo.setCount(restStatInfo.getCount() + info.getCount());
                restStatInfo.getChildren().add(info);
            }
        }
        return restStatInfo;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addServiceView(String id) {
        // The counter is read and written back inside one transaction; an unknown id leaves the
        // data unchanged.
        RestAnalysisService restAnalysisService=getById(id);
        if(ObjectUtil.isNotNull(restAnalysisService)) {
            // A null counter is treated as 0, so the first view stores 1.
            if (ObjectUtil.isNull(restAnalysisService.getCount())) {
                restAnalysisService.setCount(0);
            }
            restAnalysisService.setCount(restAnalysisService.getCount()+1);
            saveOrUpdate(restAnalysisService);
        }
    }

    /**
     * The paging metadata (pages, current, size, total) is copied unchanged, and only the records
     * list is converted.
     */
    private IPage<RestServiceInfo> convertTo(IPage<RestAnalysisService> srcPage) {
        IPage<RestServiceInfo> tarPage=new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(this.convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceInfo> convertTo(List<RestAnalysisService> srcLst) {
        // Each element is only cast, so the returned list holds the same entity objects, including
        // any changes made by setParams.
        return srcLst.stream().map(f-> (RestServiceInfo) f).collect(Collectors.toList());
    }
}
