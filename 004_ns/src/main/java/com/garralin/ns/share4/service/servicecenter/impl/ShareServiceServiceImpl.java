/*
 * Manages ShareService records for the service center. Filter-based listings build MyBatis-Plus
 * wrappers from a filter string and leave out soft-deleted rows. When the caller gave a filter,
 * they bump each returned row's search counter, and they can rewrite URLs through the proxy
 * helper. Each save checks that the name is unique and writes the base row first, so it has an id.
 * The data, analysis or app detail row then reuses that id, and uploaded images are stored as
 * Base64 icon rows. Deletion is soft, via isDel, and the class-level transaction rolls back on any
 * Exception, including checked ones.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareCatalogService;
import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;
import com.garralin.ns.share4.domain.servicecenter.ShareIcon;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalogNode;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceUserCollection;
import com.garralin.ns.share4.dto.servicecenter.ServiceSt;
import com.garralin.ns.share4.dto.servicecenter.ShareServiceDetail;
import com.garralin.ns.share4.dto.servicecenter.StItem;
import com.garralin.ns.share4.mapper.servicecenter.ShareAnalysisserviceMapper;
import com.garralin.ns.share4.mapper.servicecenter.ShareDataserviceMapper;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceCatalogNodeMapper;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceMapper;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceUserCollectionMapper;
import com.garralin.ns.share4.service.servicecenter.ShareAppserviceService;
import com.garralin.ns.share4.service.servicecenter.ShareIconService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.support.http.HttpUtils;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;
import com.garralin.ns.sys.utils.ProxyUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 服务表 服务实现类
 * </p>
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ShareServiceServiceImpl extends ServiceImpl<ShareServiceMapper, ShareService> implements ShareServiceService {

    /**
     * Detail rows for group 1 services, keyed by the same id as their ShareService row.
     */
    @Autowired
    ShareDataserviceMapper shareDataserviceMapper;
    /**
     * Detail rows for group 2 services, keyed by the same id as their ShareService row.
     */
    @Autowired
    ShareAnalysisserviceMapper shareAnalysisserviceMapper;
    /**
     * Stores full images and thumbnails. A service keeps only the icon id in iconid, and an app
     * detail keeps it in detailImg.
     */
    @Autowired
    ShareIconService shareIconService;
    @Autowired
    ShareServiceCatalogNodeMapper shareServiceCatalogNodeMapper;
    /**
     * The base mapper is injected directly as well, because the join paging and statistics queries
     * are declared on it.
     */
    @Autowired
    ShareServiceMapper shareServiceMapper;
    /**
     * Rows pairing a user id with a service id; they back the collect and uncollect operations.
     */
    @Autowired
    ShareServiceUserCollectionMapper shareServiceUserCollectionMapper;
    /**
     * Group 3 detail rows, handled through their service so that findDetail and the save helpers
     * can be used.
     */
    @Autowired
    ShareAppserviceService shareAppserviceService;

    /**
     * Returns every matching row with no paging. The filter and sort strings are parsed by
     * MyQueryMapperUtil.
     */
    @Override
    public List<ShareService> queryPageByFilter(String filterParam, String sortParam, boolean tempUrl) throws Exception {
        // With no sort given, results are ordered by id descending.
        if(StrUtil.isEmpty(sortParam)){
            sortParam = "SORT_id_DESC";
        }
        // This has to be checked before the append below, because after the append the string is
        // never blank. Without the early check, every listing would count as a search.
        boolean hasFilter = StrUtil.isNotBlank(filterParam);
        // Adds an isDel=0 term in the same filter syntax, so rows soft-deleted by deleteService
        // drop out. Without the separator, the term would run into the caller's last clause.
        filterParam+=";Q_isDel_N_EQ=0";
        MyQueryMapperUtil<ShareService> qmu = new MyQueryMapperUtil<>();
        QueryWrapper queryWrapper = (QueryWrapper) qmu.queryMapper(filterParam, sortParam, ShareService.class);
        List<ShareService> listResults = this.list(queryWrapper);
        // Only real searches bump searchcount. Plain unfiltered listings do not feed
        // hotSearchService.
        if(listResults.size()>0 && hasFilter){
            List<String> serviceIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());
            this.addServiceSearchSt(serviceIds);
        }
        if(tempUrl) {
            this.setTempUrl(listResults);
        }
        return listResults;
    }

    /**
     * Rewrites one row's url in place through ProxyUtil. The only case it skips is a group 3
     * service with an empty url. groupId must be non-null, because it is unboxed.
     */
    private void setTempUrl(ShareService result){
        if(result.getGroupId().shortValue() == 3 && StringUtils.isEmpty(result.getUrl())){
            return;
        }
        result.setUrl(ProxyUtil.queryTempProxyURL(result.getUrl()));
    }
    /**
     * Applies the single-row rewrite to every element, changing the list's objects rather than
     * copying them.
     */
    private void setTempUrl(List<ShareService> listResults){
        listResults.forEach(f->{
            setTempUrl(f);
        });
    }
    /**
     * Paged version of the listing above: page is the page number and size the page length, as
     * MyBatis-Plus Page takes them. The same isDel and sort defaults apply.
     */
    @Override
    public IPage<ShareService> queryPageByFilter(String filterParam, String sortParam,boolean tempUrl, int page, int size) throws Exception {
        if(StrUtil.isEmpty(sortParam)){
            sortParam = "SORT_id_DESC";
        }
        boolean hasFilter = StrUtil.isNotBlank(filterParam);
        filterParam+=";Q_isDel_N_EQ=0";
        Page<ShareService> pageT = new Page<>(page, size);
        MyQueryMapperUtil<ShareService> qmu = new MyQueryMapperUtil<>();
        QueryWrapper queryWrapper = (QueryWrapper) qmu.queryMapper(filterParam, sortParam, ShareService.class);
        IPage<ShareService> pageResults = this.page(pageT, queryWrapper);
        List<ShareService> listResults = pageResults.getRecords();
        // Only the ids on the returned page get their search counter bumped, not every row that
        // matched.
        if(listResults.size()>0 && hasFilter){
            List<String> serviceIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());
            this.addServiceSearchSt(serviceIds);
        }
        if(tempUrl) {
            this.setTempUrl(listResults);
        }
        return pageResults;
    }


    /**
     * Pages services optionally limited to a catalog subtree and/or to those a user has collected.
     * Joins are added to an MPJLambdaWrapper and run by selectJoinPage. Unlike the other listings,
     * sortParam gets no default here.
     */
    @Override
    public IPage<ShareService> queryCatalogPageByFilter(String nodeId, boolean isCollect, String useId, String filterParam, String sortParam, boolean tempUrl, int page, int size) throws Exception {
        String nodeCode = null;
        // An unknown node id does not drop the catalog condition. It becomes the literal code "not
        // exists", so the joins and prefix match below still apply to that code.
        if(StrUtil.isNotEmpty(nodeId)){
            ShareServiceCatalogNode catalogNode = shareServiceCatalogNodeMapper.selectById(nodeId);
            if(catalogNode!=null)
                nodeCode = catalogNode.getNodecode();
            else
                nodeCode = "not exists";
        }
        boolean hasFilter = StrUtil.isNotBlank(filterParam);
        filterParam+=";Q_isDel_N_EQ=0";
        MPJQueryMapperUtil<ShareService> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ShareService> queryWrapper = qmu.queryMapper(filterParam,sortParam,ShareService.class);
        if(StrUtil.isNotEmpty(nodeCode)) {
            queryWrapper.leftJoin(ShareCatalogService.class, ShareCatalogService::getServiceid, ShareService::getId);
            queryWrapper.leftJoin(ShareServiceCatalogNode.class,ShareServiceCatalogNode::getCatalogid,ShareCatalogService::getNodeid);
            // The match is a prefix match on the catalog entry's node code. For example, node code
            // "01" takes entries coded "01", "0102" and "010305". Entries within the catalog are
            // then ordered by their sort column.
            queryWrapper.likeRight(ShareCatalogService::getNodecode, nodeCode);
            queryWrapper.orderByAsc(ShareCatalogService::getSort);
        }
        // Joining the collection table and requiring its userId to equal useId keeps only services
        // that this user has collected.
        if(isCollect){
            queryWrapper.leftJoin(ShareServiceUserCollection.class, ShareServiceUserCollection::getServiceId, ShareService::getId);
            queryWrapper.eq(ShareServiceUserCollection::getUserId, useId);
        }
        Page<ShareService> pageT = new Page<>(page, size);
        IPage<ShareService> pageResults = shareServiceMapper.selectJoinPage(pageT, ShareService.class, queryWrapper);
        List<ShareService> listResults = pageResults.getRecords();
        if(listResults.size()>0 && hasFilter){
            List<String> serviceIds = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());
            this.addServiceSearchSt(serviceIds);
        }
        if(tempUrl) {
            this.setTempUrl(listResults);
        }
        return pageResults;
    }


    /**
     * Saves a group 1 service. Steps: name check, base row (which fills in the id for a new
     * record), optional icon, then the detail row. The base row has to be saved first, because the
     * detail row's id is copied from it.
     */
    @Override
    public void saveShareDataService(ShareService shareService, ShareDataservice dataService, InputStream inputStream) throws Exception {
        this.checkShareService(shareService);
        boolean isNew = StrUtil.isEmpty(shareService.getId());
        // For a new record, MyBatis-Plus writes the generated id back onto shareService, which the
        // next lines depend on.
        this.saveOrUpdate(shareService);
        if(isNew){
            dataService.setId(shareService.getId());
        }
        if(inputStream!=null) {
            // The row is re-read so the icon is updated against the iconid stored in the database,
            // not whatever the caller's object carried.
            ShareService shareServiceNew = this.getById(shareService.getId());
            String iconId = shareServiceNew.getIconid();
            ShareIcon shareIcon = this.updateShareIcon(iconId,inputStream);
            shareServiceNew.setIconid(shareIcon.getId());
            this.saveOrUpdate(shareServiceNew);
        }

        // isNew was captured before saveOrUpdate assigned an id. That is what decides between
        // inserting and updating the detail row.
        if(isNew){
            shareDataserviceMapper.insert(dataService);
        }else{
            shareDataserviceMapper.updateById(dataService);
        }
    }

    /**
     * Same flow as saveShareDataService, for the group 2 analysis detail. After saving, it also
     * calls the service's metadata endpoint.
     */
    @Override
    public void saveShareAnalyService(ShareService shareService, ShareAnalysisservice analysisService, InputStream inputStream) throws Exception {
        this.checkShareService(shareService);
        boolean isNew = StrUtil.isEmpty(shareService.getId());
        this.saveOrUpdate(shareService);
        if(isNew){
            analysisService.setId(shareService.getId());
        }
        if(inputStream!=null) {
            ShareService shareServiceNew = this.getById(shareService.getId());
            String iconId = shareServiceNew.getIconid();
            ShareIcon shareIcon = this.updateShareIcon(iconId,inputStream);
            shareServiceNew.setIconid(shareIcon.getId());
            this.saveOrUpdate(shareServiceNew);
        }

        if(isNew){
            shareAnalysisserviceMapper.insert(analysisService);
        }else{
            shareAnalysisserviceMapper.updateById(analysisService);
        }
        // Sends a GET to url + "/metadata" and parses the reply as JSON. Any exception from the
        // request or the parse is caught, so the saved rows are kept either way.
        if(StrUtil.isNotEmpty(shareService.getUrl())){
            try {
                String metaUrl = shareService.getUrl()+"/metadata";
                String result = HttpUtils.sendGet(metaUrl,"a=1");
                JSON.parseObject(result);
            }catch (Exception e){

            }

        }
    }

    /**
     * Saves a group 3 app service with an optional logo and an optional detail image. Here the
     * detail row is written before the images, because the detail image step re-reads that row by
     * id.
     */
    @Override
    public void saveShareAppService(ShareService shareService, ShareAppservice appService, InputStream inputLogo, InputStream inputDetail) throws Exception {
        this.checkShareService(shareService);
        boolean isNew = StrUtil.isEmpty(shareService.getId());
        this.saveOrUpdate(shareService);
        if(isNew){
            appService.setId(shareService.getId());
            shareAppserviceService.save(appService);
        }else{
            shareAppserviceService.updateById(appService);
        }
        if(inputLogo!=null) {
            ShareService shareServiceNew = this.getById(shareService.getId());
            String iconId = shareServiceNew.getIconid();
            ShareIcon shareIcon = this.updateShareIcon(iconId,inputLogo);
            shareServiceNew.setIconid(shareIcon.getId());
            this.saveOrUpdate(shareServiceNew);
        }

        // The detail image goes into the same icon table as logos. Only its id is kept in the app
        // row's detailImg. If detailImg is empty, a new icon row is created.
        if(inputDetail!=null){
            ShareAppservice shareAppServiceNew = shareAppserviceService.getById(shareService.getId());
            String iconId = shareAppServiceNew.getDetailImg();
            ShareIcon shareIcon = this.updateShareIcon(iconId,inputDetail);
            shareAppServiceNew.setDetailImg(shareIcon.getId());
            shareAppserviceService.saveOrUpdate(shareAppServiceNew);
        }
    }

    /**
     * Takes comma-separated ids, for example "a1,b2" becomes two deleteService calls. All of them
     * share one transaction, so an exception rolls back the whole batch.
     */
    @Override
    public void deleteServiceBatch(String ids) {
        String[] idArrs = ids.split(",");
        for(String id: idArrs){
            this.deleteService(id);
        }
    }

    /**
     * Removes the icon row outright, then sets isDel=1 on the id in all three detail tables and on
     * the base row. Only one detail table normally holds the id; the other two updates match no
     * row. Unknown ids do nothing.
     */
    @Override
    public void deleteService(String id) {
        ShareService shareService = this.getById(id);
        if(shareService!=null) {
            String iconId = shareService.getIconid();
            if(StrUtil.isNotEmpty(iconId)){
                shareIconService.removeById(iconId);
            }
            LambdaUpdateWrapper<ShareDataservice> updateWrapper1 = Wrappers.lambdaUpdate();
            updateWrapper1.set(ShareDataservice::getIsDel, 1);
            updateWrapper1.eq(ShareDataservice::getId, id);
            // The null entity means only the column set in the wrapper is written.
            shareDataserviceMapper.update(null, updateWrapper1);
            LambdaUpdateWrapper<ShareAnalysisservice> updateWrapper2 = Wrappers.lambdaUpdate();
            updateWrapper2.set(ShareAnalysisservice::getIsDel, 1);
            updateWrapper2.eq(ShareAnalysisservice::getId, id);
            shareAnalysisserviceMapper.update(null, updateWrapper2);
            LambdaUpdateWrapper<ShareAppservice> updateWrapper3 = Wrappers.lambdaUpdate();
            updateWrapper3.set(ShareAppservice::getIsDel, 1);
            updateWrapper3.eq(ShareAppservice::getId, id);
            shareAppserviceService.update(updateWrapper3);

            LambdaUpdateWrapper<ShareService> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.set(ShareService::getIsDel,1);
            updateWrapper.eq(ShareService::getId,id);
            this.update(updateWrapper);
        }
    }

    /**
     * True when at least one non-deleted service has this oid.
     */
    @Override
    public boolean existsByOid(String oid) {
        LambdaQueryWrapper<ShareService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareService::getOid,oid);
        queryWrapper.eq(ShareService::getIsDel,0);
        long icount = this.count(queryWrapper);
        return icount>0;
    }

    /**
     * Unlike existsByOid, this does not filter on isDel. " limit 1" is appended as raw SQL, so
     * getOne receives at most one row even when oid repeats.
     */
    @Override
    public ShareService findByOid(String oid,boolean tempUrl){
        LambdaQueryWrapper<ShareService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareService::getOid,oid);
        queryWrapper.last(" limit 1");
        ShareService service = this.getOne(queryWrapper);
        if(tempUrl && service != null) {
            setTempUrl(service);
        }
        return service;
    }

    /**
     * Loads the base row and the detail that matches its groupId: 1 for data, 2 for analysis, 3
     * for app. Any other groupId leaves detail unset. Each successful lookup counts as an access;
     * a missing id returns null before anything is counted.
     */
    @Override
    public ShareServiceDetail findDetailById(String id, boolean tempUrl) {
        ShareService baseService = this.getById(id);
        if(baseService==null)
            return null;
        List<String> ids = new ArrayList<>();
        ids.add(id);
        this.addServiceAccessSt(ids);
        ShareServiceDetail shareServiceDetail = new ShareServiceDetail();
        shareServiceDetail.setBase(baseService);
        if(baseService.getGroupId().shortValue() == 1) {
            ShareDataservice detail = shareDataserviceMapper.selectById(id);
            shareServiceDetail.setDetail(detail);
        }else if(baseService.getGroupId().shortValue() == 2){
            ShareAnalysisservice detail = shareAnalysisserviceMapper.selectById(id);
            shareServiceDetail.setDetail(detail);
        }else if(baseService.getGroupId().shortValue() == 3){
            ShareAppservice detail = shareAppserviceService.findDetail(id);
            shareServiceDetail.setDetail(detail);
        }
        // Only the base row's url is rewritten. The detail object returned is not changed.
        if(tempUrl)
            setTempUrl(baseService);
        return shareServiceDetail;
    }

    /**
     * Deletes the icon row and clears iconid. An explicit set(..., null) is used because
     * MyBatis-Plus updateById skips null fields by default, so the column would keep its old id.
     */
    @Override
    public void deleteServiceImage(String id) {
        ShareService baseService = this.getById(id);
        if(baseService!=null && StrUtil.isNotEmpty(baseService.getIconid())) {
            String iconId = baseService.getIconid();
            shareIconService.removeById(iconId);
            LambdaUpdateWrapper<ShareService> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.set(ShareService::getIconid,null);
            updateWrapper.eq(ShareService::getId,id);
            this.update(updateWrapper);
        }
    }

    /**
     * Inserts a user/service pair only if that pair is not already present, so calling it twice
     * leaves a single row.
     */
    @Override
    public void addToUserCollection(String id, String userId) {
        LambdaQueryWrapper<ShareServiceUserCollection> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareServiceUserCollection::getServiceId,id);
        queryWrapper.eq(ShareServiceUserCollection::getUserId,userId);
        boolean isExists = shareServiceUserCollectionMapper.exists(queryWrapper);
        if (isExists){
            return;
        }else{
            ShareServiceUserCollection userCollection = new ShareServiceUserCollection();
            userCollection.setUserId(userId);
            userCollection.setServiceId(id);
            shareServiceUserCollectionMapper.insert(userCollection);
        }
    }

    /**
     * Deletes every row for the pair. An absent pair is a no-op.
     */
    @Override
    public void removeUserCollection(String id, String userId) {
        LambdaQueryWrapper<ShareServiceUserCollection> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareServiceUserCollection::getServiceId,id);
        queryWrapper.eq(ShareServiceUserCollection::getUserId,userId);
        shareServiceUserCollectionMapper.delete(queryWrapper);
    }

    /**
     * Marks isCollect=1 on each given service that the user has collected. It uses one IN query
     * and then matches in memory. Services that are not collected are left as they were, not set
     * to 0.
     */
    @Override
    public void wrappUserCollection(String userId, List<ShareService> services) {
        if(services==null || services.size()==0)
            return;
        List<String> serviceIds = services.stream().map(i -> i.getId()).collect(Collectors.toList());
        LambdaQueryWrapper<ShareServiceUserCollection> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(ShareServiceUserCollection::getServiceId,serviceIds);
        queryWrapper.eq(ShareServiceUserCollection::getUserId,userId);
        List<ShareServiceUserCollection> collections = shareServiceUserCollectionMapper.selectList(queryWrapper);
        for(ShareService service:services){
            boolean flag = collections.stream().anyMatch(i -> i.getServiceId().equals(service.getId()));
            if(flag){
                service.setIsCollect(1);
            }
        }
    }

    /**
     * Adds one to the access count of each id. It runs two updates, and the order matters. A NULL
     * count is first set to 0, because in SQL NULL + 1 stays NULL. For example, NULL becomes 0 and
     * then 1, while 4 becomes 5.
     */
    @Override
    public void addServiceAccessSt(List<String> serviceIds){
        if(serviceIds==null || serviceIds.size()==0)
            return;
        LambdaUpdateWrapper<ShareService> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ShareService::getCount,0);
        updateWrapper.isNull(ShareService::getCount);
        updateWrapper.in(ShareService::getId,serviceIds);
        this.update(updateWrapper);

        // The same wrapper is reused. Without clear(), the earlier set and isNull conditions would
        // carry into the increment.
        updateWrapper.clear();
        // Raw SQL names the column f_count directly, so it must stay in step with the column
        // mapped to count.
        updateWrapper.setSql(" f_count = f_count + 1 ");
        updateWrapper.in(ShareService::getId,serviceIds);
        this.update(updateWrapper);
    }
    /**
     * Same two-step NULL-then-increment pattern as addServiceAccessSt, applied to the
     * f_searchcount column.
     */
    @Override
    public void addServiceSearchSt(List<String> serviceIds){
        if(serviceIds==null || serviceIds.size()==0)
            return;
        LambdaUpdateWrapper<ShareService> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ShareService::getSearchcount,0);
        updateWrapper.isNull(ShareService::getSearchcount);
        updateWrapper.in(ShareService::getId,serviceIds);
        this.update(updateWrapper);

        updateWrapper.clear();
        updateWrapper.setSql(" f_searchcount = f_searchcount + 1 ");
        updateWrapper.in(ShareService::getId,serviceIds);
        this.update(updateWrapper);
    }
    /**
     * Returns up to 10 services with a positive access count, highest first. Services never
     * accessed are left out.
     */
    @Override
    public List<ShareService> hotService(boolean tempUrl){
        LambdaQueryWrapper<ShareService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.gt(ShareService::getCount,0);
        queryWrapper.orderByDesc(ShareService::getCount);
        queryWrapper.last(" limit 10 ");
        List<ShareService> listResults = this.list(queryWrapper);
        if(tempUrl) {
            setTempUrl(listResults);
        }
        return listResults;
    }

    /**
     * Returns up to 10 services with a positive search count, highest first.
     */
    @Override
    public List<ShareService> hotSearchService(boolean tempUrl){
        LambdaQueryWrapper<ShareService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.gt(ShareService::getSearchcount,0);
        queryWrapper.orderByDesc(ShareService::getSearchcount);
        queryWrapper.last(" limit 10 ");
        List<ShareService> listResults = this.list(queryWrapper);
        if(tempUrl) {
            setTempUrl(listResults);
        }
        return listResults;
    }

    /**
     * Puts together dashboard figures: the number of non-deleted services, the access total from
     * the mapper, and item lists from three mapper queries. The group queries are called with 1
     * and 2, the same group ids used in findDetailById.
     */
    @Override
    public ServiceSt stAllService(){
        ServiceSt serviceSt = new ServiceSt();
        LambdaQueryWrapper<ShareService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareService::getIsDel,0);
        long all = this.count(queryWrapper);

        long allAccess = shareServiceMapper.queryAccessSum();

        serviceSt.setTotal(all);
        serviceSt.setAccess(allAccess);
        List<StItem> sjfwSt = shareServiceMapper.stNodeServiceByGroup(1);
        List<StItem> fxfwSt = shareServiceMapper.stNodeServiceByGroup(2);
        List<StItem> fxfwFlSt = shareServiceMapper.stFxfwByFl();
        serviceSt.setSjfwSt(sjfwSt);
        serviceSt.setFxfwSt(fxfwSt);
        serviceSt.setFxfwFlSt(fxfwFlSt);
        return serviceSt;
    }

    /**
     * Loads the icon row when iconId is set, otherwise starts a new one. It stores the image as
     * Base64 plus a Base64 thumbnail sized to fit within 120x90, then saves the row. It closes the
     * caller's stream.
     */
    private ShareIcon updateShareIcon(String iconId, InputStream inputStream) throws IOException {
        ShareIcon shareIcon = new ShareIcon();
        if(StrUtil.isNotEmpty(iconId)){
            shareIcon = shareIconService.getById(iconId);
        }
        // The upload is read into memory once. The same bytes feed both the full Base64 string and
        // the thumbnail, because the original stream cannot be read twice.
        byte[] bytes = IOUtils.toByteArray(inputStream);
        String base64Str = Base64.getEncoder().encodeToString(bytes);
        shareIcon.setIcon(base64Str);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Thumbnailator keeps the aspect ratio by default, so a 1200x600 image becomes 120x60
        // rather than 120x90.
        Thumbnails.of(byteArrayInputStream).size(120,90).toOutputStream(byteArrayOutputStream);
        String base64StrThumnail = Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        shareIcon.setThumnail(base64StrThumnail);
        byteArrayOutputStream.close();
        if(byteArrayInputStream!=null){
            byteArrayInputStream.close();
        }
        if(inputStream!=null){
            inputStream.close();
        }
        shareIconService.saveOrUpdate(shareIcon);
        return shareIcon;
    }

    /**
     * Throws a plain Exception when another non-deleted service has the same name and servicetype.
     * On edits the record's own id is excluded, so saving it unchanged passes. Because it is an
     * Exception, the class transaction rolls back.
     */
    private void checkShareService(ShareService shareService) throws Exception{
        boolean isOld = StrUtil.isNotEmpty(shareService.getId());
        LambdaQueryWrapper<ShareService> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ShareService::getName,shareService.getName());
        queryWrapper.eq(ShareService::getServicetype,shareService.getServicetype());
        queryWrapper.eq(ShareService::getIsDel,0);
        if(isOld){
            queryWrapper.ne(ShareService::getId,shareService.getId());
        }
        long iCount = this.count(queryWrapper);
        if(iCount>0){
            throw new Exception("服务名称已存在!");
        }
        return;
    }


    /**
     * Returns the stream's bytes as Base64, or null when the stream is null. The stream is left
     * open.
     */
    private String inputStreamToBase64(InputStream inputStream) throws IOException {
        String base64Str = null;
        if(inputStream!=null){
            byte[] bytes = IOUtils.toByteArray(inputStream);
            base64Str = Base64.getEncoder().encodeToString(bytes);
        }
        return base64Str;
    }
}
