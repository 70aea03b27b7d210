/*
 * Serves the data variety of REST service records through MyBatis-Plus: paged and filtered search,
 * lookups by group, ids or name, create, update, delete, statistics and a view counter. Paged
 * search and the distinct-value statistics first call getSelectId. It reads the current request's
 * access_token and system_id headers and returns either null, meaning no catalog filter, or the
 * catalog-permitted ids handed to the mapper. Read paths run setParams to copy the group id into
 * the group name, and convertTo recasts the stored RestDataService rows to their supertype
 * RestServiceInfo. updateOne compares the stored URL with the new one and, when they differ,
 * pushes the new URL to the proxy authorization of every token issued for the service.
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
import com.garralin.ns.share.entity.RestDataService;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceParam;
import com.garralin.ns.share.entity.RestServiceStatInfo;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestDataServiceMapper;
import com.garralin.ns.share.service.IRestDataServiceService;
import com.garralin.ns.share.service.IRestServiceParamsService;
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

/**
 * 数据服务服务实现类
 */
@Service
public class RestDataServiceServiceImpl extends ServiceImpl<RestDataServiceMapper, RestDataService> implements IRestDataServiceService {

    @Resource
    private IRestServiceParamsService iRestServiceParamsService;
    @Resource
    private IRestServiceTokenService iRestServiceTokenService;
    @Resource
    private IRestServiceProxyAuthorizeService iRestServiceProxyAuthorizeService;
    @Resource
    private ITokenService iTokenService;

    @Resource
    private RestServiceCatalogRoleService restServiceCatalogRoleService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public IPage<RestServiceInfo> searchPage(RestServiceInfoQueryParams restServiceInfoQueryParams) throws Exception {
        // A missing page number or page size returns an empty page at once, before the token is
        // checked or the database is queried.
        if(ObjectUtil.isEmpty(restServiceInfoQueryParams.getPage())||ObjectUtil.isEmpty(restServiceInfoQueryParams.getRows())){
            return new Page<>();
        }
        Page<RestDataService> dataServicePage = new Page<>(restServiceInfoQueryParams.getPage(),
                restServiceInfoQueryParams.getRows());

        // A null result means the search is not restricted by catalog; a list limits the search to
        // those ids. Throws when the access_token header is absent.
        List<String> selectId = getSelectId(restServiceInfoQueryParams.getCatalogId());
        // The type filter is always overwritten with the data service type values, whatever the
        // caller sent.
        restServiceInfoQueryParams.setType(EnumServiceType.Data.values);
        IPage<RestDataService> result = baseMapper.searchPage(dataServicePage, restServiceInfoQueryParams,selectId);
        // Only an isInCatalog value of exactly 1 sets the flag; with it set, every record's URL is
        // cleared before the page is returned.
        boolean flag = ObjectUtil.isNotEmpty(restServiceInfoQueryParams.getIsInCatalog())&&restServiceInfoQueryParams.getIsInCatalog().equals(1);//1为选择目录
        if(!result.getRecords().isEmpty()){
            result.getRecords().forEach(f->{
                setParams(f);//所属目录
                if(flag){//是否选择目录

                    f.setUrl(null);
                }
            });
        }
        // The paging figures are kept and the records are recast, so the caller gets the same
        // objects typed as RestServiceInfo.
        return convertTo(result);
    }

    /**
     * Returns null in three cases: a non-blank system_id header whose token has at least one menu
     * in system 2; a role id equal to "1"; or no catalog ids granted to the caller's roles. In
     * every other case it returns the granted ids. Example: roles ["1","5"] gives null; roles
     * ["5"] with grants [] gives null; roles ["5"] with grants ["c1","c2"] gives ["c1","c2"].
     */
    private List<String> getSelectId(String catalogId) throws Exception {
        // 判断是否是门户端
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Must run on a thread bound to an HTTP request, because the request comes from
        // RequestContextHolder.
        HttpServletRequest request = requestAttributes.getRequest();
        String token = request.getHeader("access_token");
        // Only a missing header throws; a header that is present but blank passes this check.
        if(token==null){
           throw new Exception("access_token不能为空！");
        }

        if(StringUtils.isNotBlank(request.getHeader("system_id")) && !iTokenService.queryUserMenuListByTokenAndSystem(token, 2).isEmpty())
            return null;
        /**
         * 判断是否是超级管理员，超级管理员不进行权限过滤
         */
        List<SimpleRole> roleList = iTokenService.getRolesByToken(token);
        List<String> roleIds = roleList.stream().map(m -> m.getId()).collect(Collectors.toList());
        // Any role whose id is exactly "1" is enough to skip the catalog restriction.
        List<String> rootRole = roleIds.stream().filter(f -> ("1").equals(f)).collect(Collectors.toList());
        List<String> list = restServiceCatalogRoleService.querySelectId(roleIds, EnumServiceType.Data.value, catalogId);
        if(rootRole.size()>0||list.size()==0){
            return null;
        }else {
            return list;
        }
    }
    @Override
    public List<RestServiceInfo> searchByGroup(int type, String groupId) {
        QueryWrapper<RestDataService> serviceWrapper = new QueryWrapper<>();
        // With a blank groupId no condition is added, so every data service row is returned.
        if( StringUtils.isNotBlank(groupId)) {
            serviceWrapper.lambda().eq(RestServiceInfo::getGroupId, groupId);
        }
        List<RestDataService> result =  this.list(serviceWrapper);
        result.forEach(f->setParams(f));
        return this.convertTo(result);
    }

    @Override
    public List<RestServiceInfo> searchByIds(int type, List<String> ids) {
        QueryWrapper<RestDataService> serviceWrapper = new QueryWrapper<>();
        // Rows are matched with an IN on id. Ids that match no row are simply left out, and the
        // rows come back in database order, not in input order.
        serviceWrapper.lambda().in(RestServiceInfo::getId, ids);
        List<RestDataService> result =  this.list(serviceWrapper);
        result.forEach(f->setParams(f));
        return this.convertTo(result);
    }

    @Override
    public Boolean checkNameExist(int type, String groupId, String name, String id) {
        QueryWrapper<RestDataService> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceInfo::getType, type)
                .eq(RestServiceInfo::getName, name);
        if (StrUtil.isNotBlank(id)) {
            queryWrapper.lambda().ne(RestServiceInfo::getId, id);
        }
        long num = this.count(queryWrapper);
        return num > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean updateOne(RestServiceInfo restService) throws Exception {
        restService.setUpdateTime(new Date());
        // The stored row is loaded before the update so its old URL can be compared with the new
        // one. An unknown id returns false and nothing is written.
        RestServiceInfo temp = getOneById(restService.getType(), restService.getId());//获取当前版本数据
        if(temp == null)
        {
            return false;
        }

        // The argument must be a RestDataService instance; any other RestServiceInfo fails this
        // cast.
        this.updateById((RestDataService)restService);//更新当前版本数据

        // Blank URLs on both sides become "" so that null and empty count as equal and equals
        // never sees null. Example: stored null and new "" compare equal, so no proxy URL is
        // touched.
        if(StringUtils.isBlank(restService.getUrl()))
        {
            restService.setUrl("");
        }

        if(StringUtils.isBlank(temp.getUrl()))
        {
            temp.setUrl("");
        }
        //没修改地址
        if(temp.getUrl().equals(restService.getUrl()))
            return true;

        //修改了地址
        //查询当前服务发布的地址，修改对应发布的地址
        QueryWrapper<RestServiceToken> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceToken::getServiceId, restService.getId());
        // Every token issued for this service gets the new URL. The work runs in the same
        // transaction, so an exception here also rolls back the row update.
        List<RestServiceToken> tokens = iRestServiceTokenService.list(queryWrapper);
        for (RestServiceToken token:tokens)
        {
            iRestServiceProxyAuthorizeService.updateUrl(token.getToken(),restService.getUrl());
        }

        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceInfo restService) {
        // On insert the update time is set to the same instant as the creation time.
        restService.setCreateTime(new Date());
        restService.setUpdateTime(restService.getCreateTime());

        this.save((RestDataService) restService);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteByIdList(int type, List<String> ids) {
        // Parameter rows of the services are removed first and the services after, both in one
        // transaction.
        QueryWrapper<RestServiceParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().in(RestServiceParam::getServiceId, ids);
        this.iRestServiceParamsService.remove(queryWrapper);

        return this.removeByIds(ids);
    }

    @Override
    public RestServiceInfo getOneById(int type, String id) {
        // Returns null when no row has this id; setParams runs only on a found row.
        RestDataService dataService = this.getById(id);
        if (dataService != null) {
            setParams(dataService);
        }
        return dataService;
    }

    @Override
    public RestServiceInfo getOneByName(int type, String groupId, String name) {
        QueryWrapper<RestDataService> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceInfo::getName, name).eq(RestServiceInfo::getType, type);
        // MyBatis-Plus getOne with a wrapper throws when more than one row matches, so a name
        // repeated within a type fails here.
        RestDataService dataService = this.getOne(wrapper);
        if (dataService != null) {
            setParams(dataService);
        }
        return dataService;
    }

    @Override
    public List<RestServiceGroup> getAllGroups(int type) {
        // Each distinct group string becomes both the id and the name of a group, and the type is
        // always the data value.
        List<String> groups = baseMapper.searchAllGroups();
        List<RestServiceGroup> result = new ArrayList<>();
        for (String group : groups) {
            RestServiceGroup temp = new RestServiceGroup();
            temp.setName(group);
            temp.setId(group);
            temp.setType(EnumServiceType.Data.value);
            result.add(temp);
        }
        return result;
    }


    @Override
    public RestServiceStatInfo getStatInfo(RestServiceInfoQueryParams queryParams)  throws Exception{//查询所有的所属区域、分组和年份
        RestServiceStatInfo statInfo = new RestServiceStatInfo();
        List<String> selectId = getSelectId(queryParams.getCatalogId());
        statInfo.setXzq(baseMapper.searchDistinctValues("f_xzq",queryParams,selectId));
        statInfo.setGroups(baseMapper.searchDistinctValues("f_groupid",queryParams,selectId));
        statInfo.setYear(baseMapper.searchDistinctValues("f_year",queryParams,selectId));
        return statInfo;
    }

    @Override
    public RestStatInfo getStatInfo(int type, String catalogId) {
        // The root node, named "总数" (total), starts at count 0 with no children.
        RestStatInfo restStatInfo = RestStatInfo.builder().name("总数").children(new ArrayList<>()).count(0).build();
        List<RestDataService> restDataServiceList = baseMapper.getRestDataServiceListByCatalogIdAndType(catalogId);
        if(!restDataServiceList.isEmpty()){
            for(RestDataService restDataService:restDataServiceList){
                RestStatInfo info = RestStatInfo.builder()
                        .id(restDataService.getGroupId())
                        .name(restDataService.getGroupId())
                        .count(restDataService.getServiceCount())
                        .build();
                // Each group's serviceCount is added to the root. Example: groups A with 3 and B
                // with 5 give a root count of 8 and two children.
                restStatInfo.setCount(restStatInfo.getCount()+info.getCount());
                restStatInfo.getChildren().add(info);
            }
        }
        return restStatInfo;
    }

    @Override
    public AccessStatInfo getAccessStatInfo(int type) {
        AccessStatInfo accessStatInfo = new AccessStatInfo();
        // Day holds the access count for today and sum holds the access count from getAccessCount;
        // both come straight from the mapper.
        accessStatInfo.setDay(baseMapper.getTodayAccessCount());
        accessStatInfo.setSum(baseMapper.getAccessCount());
        return accessStatInfo;
    }

    /**
     * For data services the group name is simply the group id; no group lookup is made.
     */
    private void setParams(RestServiceInfo service) {
        service.setGroupName(service.getGroupId());
    }

    /**
     * Copies pages, current, size and total, then recasts the records. The records are the same
     * instances, cast rather than copied.
     */
    private IPage<RestServiceInfo> convertTo(IPage<RestDataService> srcPage) {
        IPage<RestServiceInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceInfo> convertTo(List<RestDataService> srcLst) {
        return srcLst.stream().map(f->(RestServiceInfo)f).collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addServiceView(String id) {
        // An unknown id does nothing. A null count is treated as 0, so the first view stores 1.
        RestDataService restDataService = this.getById(id);
        if (ObjectUtil.isNotNull(restDataService)){
            if(ObjectUtil.isNull(restDataService.getCount())){
                restDataService.setCount(0);
            }
            restDataService.setCount(restDataService.getCount()+1);
            this.saveOrUpdate(restDataService);
        }
    }
}
