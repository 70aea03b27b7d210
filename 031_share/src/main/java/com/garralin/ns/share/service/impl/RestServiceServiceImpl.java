/*
 * Central service for REST service records. It pages them through the mapper's custom search,
 * checks name uniqueness within a type and group, and keeps related data in step. Paged searches
 * with a label or name filter add one to each hit's visit count and send the hits' label ids to
 * the hot-tag service for weight increments. An update that changes a service's URL pushes the new
 * URL to the proxy authorization service for every token issued for that service. Deletes remove
 * parameter rows before service rows, and group lists with per-group counts feed a statistics
 * tree.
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

import org.apache.commons.lang.StringUtils;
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
    /**
     * Used to find the token rows issued for a service when its URL changes.
     */
    @Autowired
    private IRestServiceTokenService restServiceTokenService;
    /**
     * Remote client that receives the new URL for each token in updateOne.
     */
    @Autowired
    private IRestServiceProxyAuthorizeService proxyService;
    /**
     * The method is transactional because a filtered search also writes visit counts and tag
     * weights.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public IPage<RestServiceInfo> searchPage(RestServiceInfoQueryParams queryParams) {
        // A page or row count of zero or less returns an empty page without querying the database.
        if (queryParams.getPage() > 0 && queryParams.getRows() > 0)
        {
            Page<RestService> dataServicePage = new Page<RestService>(queryParams.getPage(), queryParams.getRows());
            IPage<RestService> result = baseMapper.searchPage(dataServicePage, queryParams);
            //添加热门标签权重和访问量

            if(!StringUtils.isBlank(queryParams.getLabelId()) || !StringUtils.isBlank(queryParams.getName())){
                // Only searches filtered by label or name count as visits; plain browsing leaves
                // counts and weights unchanged.
                setVisitCount(result.getRecords());
            }

            return convertTo(result);
        }
        else
            return  new Page<>();
    }

    /**
     * Copies the paging metadata (pages, current, size, total) so the caller sees the same paging
     * as the mapper query.
     */
    private IPage<RestServiceInfo> convertTo(IPage<RestService> srcPage)
    {
        IPage<RestServiceInfo> tarPage = new Page<RestServiceInfo>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return  tarPage;
    }

    /**
     * The map is an identity that only widens each RestService to RestServiceInfo, so the same
     * objects come back in the same order.
     */
    private List<RestServiceInfo> convertTo(List<RestService> srcLst)
    {
        return  srcLst.stream()
                .map(f -> f)
                .collect(Collectors.toList());
    }
    /**
     * A blank group id adds no condition, so every service row is returned.
     */
    @Override
    public List<RestServiceInfo> searchByGroup(int type,String groupId) {
        QueryWrapper<RestService> serviceWrapper = new QueryWrapper<RestService>();
        if (StringUtils.isNotBlank(groupId))
            serviceWrapper.lambda().eq(RestServiceInfo::getGroupId, groupId);
        List<RestService> result = this.list(serviceWrapper);
        return convertTo(result);
    }

    @Override
    public List<RestServiceInfo> searchByIds(int type,List<String> ids) {
        QueryWrapper<RestService> serviceWrapper = new QueryWrapper<RestService>();
        serviceWrapper.lambda().in(RestServiceInfo::getId, ids);

        List<RestService> result = this.list(serviceWrapper);

        return convertTo(result);
    }

    /**
     * Returns true when another record has the same type, name and group. Passing an id excludes
     * that record, so an edit may keep its own name. For example, renaming record A to its current
     * name "x" counts 0 rows and returns false.
     */
    @Override
    public Boolean checkNameExist(int type, String groupId, String name,String id){
        QueryWrapper<RestService> queryWrapper = new QueryWrapper<>();

        queryWrapper.lambda().eq(RestServiceInfo::getType,type)
                .eq(RestServiceInfo::getName,name)
                .eq(RestServiceInfo::getGroupId,groupId);
        if(StrUtil.isNotBlank(id)){
            queryWrapper.lambda().ne(RestServiceInfo::getId,id);
        }
        long num = this.count(queryWrapper);
        if(num > 0){
            return true;
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean updateOne(RestServiceInfo restService) throws Exception {
        // The stored record is loaded first so its old URL can be compared with the new one; an
        // unknown id returns false without writing.
        RestServiceInfo temp = getOneById(restService.getType(),restService.getId());
        if (temp == null)
            return false;
        restService.setUpdateTime(new Date());
        this.updateById((RestService) restService);
        // Blank URLs are set to "" so that null and empty compare as equal and do not trigger
        // remote updates. This happens after updateById, so it affects only the comparison, not
        // the stored row.
        if(StringUtils.isBlank(restService.getUrl()))
            restService.setUrl("");
        if(StringUtils.isBlank(temp.getUrl()))
            temp.setUrl("");
        if (temp.getUrl().equals(restService.getUrl()))
            return  true;
        else {
            // A changed URL is pushed, one HTTP call each, for every token issued for this service
            // id.
            QueryWrapper<RestServiceToken> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda().eq(RestServiceToken::getServiceId,restService.getId());
            List<RestServiceToken> tokens = restServiceTokenService.list(queryWrapper);
            for (RestServiceToken token : tokens)
            {
                // If a call throws, the row update is rolled back, but tokens already updated on
                // the remote side stay updated.
                proxyService.updateUrl(token.getToken(),restService.getUrl());
            }
            return  true;
        }
    }

    /**
     * Both figures come from the local mapper: day is today's access count and sum is the overall
     * access count.
     */
    @Override
    public AccessStatInfo getAccessStatInfo(int type)
    {
        AccessStatInfo accessStatInfo = new AccessStatInfo();
        accessStatInfo.setDay(baseMapper.getTodayAccessCount());
        accessStatInfo.setSum(baseMapper.getAccessCount());
        return  accessStatInfo;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceInfo restService) {
        // On insert the update time is set equal to the creation time.
        restService.setCreateTime(new Date());
        restService.setUpdateTime(restService.getCreateTime());
        this.save((RestService) restService);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteByIdList(int type, List<String> ids) {
        // Parameter rows are removed before their services within the same transaction, so a
        // failure keeps both.
        QueryWrapper<RestServiceParam> queryWrapper = new QueryWrapper<RestServiceParam>();
        queryWrapper.lambda().in(RestServiceParam::getServiceId, ids);
        restServiceParamsService.remove(queryWrapper);
        return removeByIds(ids);
    }

    @Override
    public RestServiceInfo getOneById(int type, String id) {
        // getById returns null for an unknown id; casting null is allowed, so callers get null.
        RestService restService = this.getById(id);
        return (RestServiceInfo) restService;
    }

    @Override
    public RestServiceInfo getOneByName(int type, String groupId, String name) {
        QueryWrapper<RestService> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(RestServiceInfo::getName,name).eq(RestServiceInfo::getType,type)
                .eq(RestServiceInfo::getGroupId,groupId);
        // getOne throws if several services share this name, type and group.
        RestService restService = this.getOne(wrapper);
        return (RestServiceInfo) restService;
    }

    @Override
    public List<RestServiceGroup> getAllGroups(int type)
    {
        QueryWrapper<RestServiceGroup> wrapper = new QueryWrapper<>();
        // Groups come back newest id first when ids increase over time; the order follows the id
        // column.
        wrapper.lambda().eq(RestServiceGroup::getType,type).orderByDesc(RestServiceGroup::getId);
        return restServiceGroupMapper.selectList(wrapper);
    }

    /**
     * Only groups is filled, with the distinct f_groupid values under the given filters; xzq and
     * year are always empty lists.
     */
    @Override
    public RestServiceStatInfo getStatInfo(RestServiceInfoQueryParams queryParams)
    {
        RestServiceStatInfo statInfo = new RestServiceStatInfo();
        statInfo.setXzq(new ArrayList<>());
        statInfo.setGroups(this.baseMapper.searchDistinctValues("f_groupid",queryParams));
        statInfo.setYear(new ArrayList<>());
        return  statInfo;
    }

    /**
     * Builds a two-level tree: a root labelled as the total, with one child per group of the type.
     * For example, groups counting 3 and 5 give a root count of 8.
     */
    @Override
    public RestStatInfo getStatInfo(int type, String catalogId)
    {
        RestStatInfo statInfo = new RestStatInfo();;
        int totalCount = 0;
        int count = 0;
        statInfo.setName("总数");
        List<RestServiceGroup> groups = getAllGroups(type);
        statInfo.setChildren(new ArrayList<>());
        for (RestServiceGroup group : groups) {
            RestStatInfo temp = new RestStatInfo();;
            temp.setId(group.getId());
            temp.setName(group.getName());
            RestServiceInfoQueryParams queryParams = new RestServiceInfoQueryParams();
            // Only services marked as in the catalog are counted for each group.
            queryParams.setIsInCatalog(1);
            queryParams.setGroupId(group.getId());
            // Rows and page do not affect the count, because getCount builds its own one-row page.
            queryParams.setRows(1);
            queryParams.setPage(1);
            count = getCount(queryParams);
            temp.setCount(count);
            statInfo.getChildren().add(temp);
            totalCount = totalCount + count;
        }
        statInfo.setCount(totalCount);
        return  statInfo;
    }

    /**
     * A missing id does nothing, and a null count starts at 0, so the first view stores 1.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addServiceView(String id)
    {
        RestService restService = this.getById(id);
        if (ObjectUtil.isNotNull(restService))
        {
            if (ObjectUtil.isNull(restService.getCount()))
            {
                restService.setCount(0);
            }
            restService.setCount(restService.getCount()+1);
            this.saveOrUpdate(restService);
        }

    }



    /**
     * Only the page's total is used; a one-row page keeps the fetched records to a minimum while
     * the count covers every match.
     */
    private int getCount(RestServiceInfoQueryParams queryParams)
    {
        Page<RestService> dataServicePage = new Page<RestService>(1, 1);
        IPage<RestService> result = baseMapper.searchPage(dataServicePage, queryParams);
        return (int)result.getTotal();
    }

    /**
     * Takes the records from a search page and writes each one back individually.
     */
    private  void setVisitCount(List<RestService> services){
        if(services == null || services.stream().count() == 0) return;
        //添加热门标签权重和访问量
        List<String> labelIds = new ArrayList<>();
        for (RestService restService : services) {
            //列表访问量+1
             restService.setCount((restService.getCount() == null ? 0 : restService.getCount()) + 1);
             this.updateById(restService);

            // Services without labels still get their count raised but add no tag ids.
            if(StringUtils.isBlank(restService.getLabelIds())) continue;
            // Labels are split on commas without trimming, and duplicates are kept; for example,
            // "t1,t2" and "t2" give [t1, t2, t2].
            String[] ids = restService.getLabelIds().split(",");
            for(String labelId : ids){
                labelIds.add(labelId);
            }
        }
        // The hot-tag call is skipped when no hit had labels.
        if(labelIds == null || labelIds.stream().count() == 0) return ;
        //权重+1
        restServiceHotTagService.addWeight(labelIds);
    }
}
