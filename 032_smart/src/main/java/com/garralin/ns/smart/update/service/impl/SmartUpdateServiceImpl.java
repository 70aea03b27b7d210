/*
 * Serves locally stored update records, their statistics and their business names, and keeps those
 * local tables filled from the remote update tool service. Read methods join records with business
 * and business-item rows in memory, while detail, task, log and metadata queries are passed on to
 * the geoserver3 services. At startup, run can start two background loops. syncItemData adds a
 * business row and a business-item row for each remote update service not yet known locally.
 * syncData imports remote records for every business item that has an update service id, so the
 * business-item table is the link both loops share.
 */
package com.garralin.ns.smart.update.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskParam;
import com.garralin.ns.geoserver3.dto.TbAnalysisUpdateField;
import com.garralin.ns.geoserver3.dto.UpdateToolDTO;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.geoserver3.service.IGeoserver3UpdateToolService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;
import com.garralin.ns.geoserver3.service.impl.Geoserver3UpdateToolServiceImpl;
import com.garralin.ns.smart.update.dto.UpdateRecordDTO;
import com.garralin.ns.smart.update.dto.UpdateRecordFilterDTO;
import com.garralin.ns.smart.update.dto.UpdateStatResultDTO;
import com.garralin.ns.smart.update.entity.TbUpdateBusiness;
import com.garralin.ns.smart.update.entity.TbUpdateBusinessItem;
import com.garralin.ns.smart.update.entity.TbUpdateRecord;
import com.garralin.ns.smart.update.service.SmartUpdateService;
import com.garralin.ns.smart.update.service.TbUpdateBusinessItemService;
import com.garralin.ns.smart.update.service.TbUpdateBusinessService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
public class SmartUpdateServiceImpl implements SmartUpdateService, ApplicationRunner {
    /**
     * Used only to timestamp the log line at the end of syncData.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats elapsed seconds to two decimals, e.g. 1.23456 becomes "1.23"; syncItemData builds
     * its own formatter instead.
     */
    private final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * When true, run starts the loop that repeatedly calls syncData.
     */
    @Value("${smart.updatetool.syncEnable:false}")
    private boolean syncEnable = false;
    /**
     * Seconds the record loop sleeps after each syncData; the injected value replaces the
     * initializer, and 1800 means 30 minutes.
     */
    @Value("${smart.updatetool.syncInterval:1800}")
    private long interval = 1800;

    /**
     * When true, run starts the loop that repeatedly calls syncItemData.
     */
    @Value("${smart.updatetool.syncItemEnable:false}")
    private boolean syncItemEnable = false;
    /**
     * Minutes the item loop sleeps after each syncItemData; Spring's injected value, default 30,
     * replaces the initializer of 1.
     */
    @Value("${smart.updatetool.syncItemInterval:30}")
    private long itemInterval = 1;
    @Autowired
    private TbUpdateBusinessService tbUpdateBusinessService;
    @Autowired
    private TbUpdateBusinessItemService tbUpdateBusinessItemService;
    /**
     * Record table service, injected by its implementation type and used for list, page, getById
     * and saveOrUpdateBatch.
     */
    @Autowired
    private TbUpdateRecordServiceImpl tbUpdateToolRecordService;
    /**
     * Remote update tool service; syncItemData casts it to Geoserver3UpdateToolServiceImpl to
     * reach findAll.
     */
    @Autowired
    private IGeoserver3UpdateToolService geoserver3UpdateToolService;
    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;
    @Autowired
    private ITbAnalysisBaseInfoService tbAnalysisBaseInfoService;

    /**
     * Returns every configured business with no filter, ordered by the order column so newly
     * synced businesses come last.
     */
    @Override
    public List<TbUpdateBusiness> queryBusiness() {
        LambdaQueryWrapper<TbUpdateBusiness> wrapper = Wrappers.lambdaQuery(TbUpdateBusiness.class);
        //按序号排序
        wrapper.orderByAsc(TbUpdateBusiness::getOrder);
        List<TbUpdateBusiness> listBusiness=tbUpdateBusinessService.list(wrapper);
        return listBusiness;
    }

    /**
     * Only the record count and row sum follow the filter; the business and service counts always
     * cover whole tables. With a null filter, or an empty businessId, no condition is added for
     * that part, and both time bounds are inclusive.
     */
    @Override
    public UpdateStatResultDTO stat(UpdateRecordFilterDTO filter) {
        long businessCount=tbUpdateBusinessService.count();
        long updateServiceCount=tbUpdateBusinessItemService.count();
        //查询联动更新记录
        LambdaQueryWrapper<TbUpdateRecord> wrapper = Wrappers.lambdaQuery(TbUpdateRecord.class);
        if(filter!=null&&!StringUtils.isEmpty(filter.getBusinessId())){
            wrapper.eq(TbUpdateRecord::getBusinessId,filter.getBusinessId());
        }
        if(filter!=null&&filter.getStartTime()!=null){
            wrapper.ge(TbUpdateRecord::getUpdateTime,filter.getStartTime());
        }
        if(filter!=null&&filter.getEndTime()!=null){
            wrapper.le(TbUpdateRecord::getUpdateTime,filter.getEndTime());
        }
        // All matching records are loaded into memory to be counted and summed here rather than in
        // SQL.
        List<TbUpdateRecord> records=tbUpdateToolRecordService.list(wrapper);
        // AtomicLong serves as a mutable accumulator inside the lambda; null updateRows are
        // skipped, so rows 5, null and 7 give 12 while updateCount is 3.
        AtomicLong sumUpdateRows=new AtomicLong();
        records.stream()
                .filter(p->p.getUpdateRows()!=null)
                .forEach(p->sumUpdateRows.addAndGet(p.getUpdateRows()));
        UpdateStatResultDTO statResultDTO=new UpdateStatResultDTO();
        statResultDTO.setAllBusinessCount(businessCount);
        statResultDTO.setUpdateCount(records.stream().count());
        statResultDTO.setUpdateRowCount(sumUpdateRows.get());
        statResultDTO.setUpdateServiceCount(updateServiceCount);
        return statResultDTO;
    }

    /**
     * Applies the same filter as stat, newest update first, then adds names from the business and
     * business-item tables, which are loaded whole once per call for in-memory lookup.
     */
    @Override
    public IPage<UpdateRecordDTO> pageUpdateRecord(UpdateRecordFilterDTO filter) {
        List<TbUpdateBusiness> listBusiness=tbUpdateBusinessService.list();
        List<TbUpdateBusinessItem> listBusinessItem=tbUpdateBusinessItemService.list();
        //查询联动更新记录
        LambdaQueryWrapper<TbUpdateRecord> wrapper = Wrappers.lambdaQuery(TbUpdateRecord.class);
        if(filter!=null&&!StringUtils.isEmpty(filter.getBusinessId())){
            wrapper.eq(TbUpdateRecord::getBusinessId,filter.getBusinessId());
        }
        if(filter!=null&&filter.getStartTime()!=null){
            wrapper.ge(TbUpdateRecord::getUpdateTime,filter.getStartTime());
        }
        if(filter!=null&&filter.getEndTime()!=null){
            wrapper.le(TbUpdateRecord::getUpdateTime,filter.getEndTime());
        }
        //按更新时间排序
        wrapper.orderByDesc(TbUpdateRecord::getUpdateTime);
        // The filter is used here without a null check, so callers must always pass one with page
        // and size set.
        IPage<TbUpdateRecord> page = new Page<>(filter.getPage(), filter.getSize());
        IPage<TbUpdateRecord> pageRecords=tbUpdateToolRecordService.page(page,wrapper);
        List<UpdateRecordDTO> records=new ArrayList<>();
        //填充数据
        UpdateRecordDTO recordDTO=null;
        Optional<TbUpdateBusiness> optinalBusiness=null;
        Optional<TbUpdateBusinessItem> optinalBusinessItem=null;
        // Each record is copied by matching property names, then joined to its business by id for
        // name and app name, and to a business item by update service id alone for bz. Only the
        // first match is used, and an unmatched record keeps those fields unset.
        for(TbUpdateRecord record:pageRecords.getRecords()){
            recordDTO=new UpdateRecordDTO();
            BeanUtils.copyProperties(record,recordDTO);
            optinalBusiness=listBusiness.stream()
                    .filter(p->Objects.equals(p.getId(), record.getBusinessId()))
                    .findFirst();
            if(optinalBusiness!=null&&optinalBusiness.isPresent()){
                recordDTO.setBusinessName(optinalBusiness.get().getBusinessName());
                recordDTO.setAppName(optinalBusiness.get().getAppName());
            }
            optinalBusinessItem=listBusinessItem.stream()
                    .filter(p->Objects.equals(p.getUpdateServiceId(), record.getUpdateServiceId()))
                    .findFirst();
            if(optinalBusinessItem!=null&&optinalBusinessItem.isPresent()){
                recordDTO.setBz(optinalBusinessItem.get().getBz());
            }

            records.add(recordDTO);
        }
        // A new page object is needed because the element type changes; copying total, pages, size
        // and current keeps paging the same as the underlying query.
        IPage<UpdateRecordDTO> newPage=new Page<>();
        newPage.setTotal(pageRecords.getTotal());
        newPage.setPages(pageRecords.getPages());
        newPage.setSize(pageRecords.getSize());
        newPage.setCurrent(pageRecords.getCurrent());
        newPage.setRecords(records);
        return newPage;
    }

    /**
     * The uniqueTaskId is the record's primary key; its business id and update service id then
     * select the one business item whose content field is sent to the remote detail query. The
     * record and the item must exist, or dereferencing them throws a NullPointerException, and
     * MyBatis-Plus getOne throws if more than one item matches.
     */
    @Override
    public UpdateToolDTO.UpdateRecordDetail queryUpdateRecordDetail(String uniqueTaskId)throws Exception {
        TbUpdateRecord tbUpdateRecord=tbUpdateToolRecordService.getById(uniqueTaskId);
        LambdaQueryWrapper<TbUpdateBusinessItem> wrapper = Wrappers.lambdaQuery(TbUpdateBusinessItem.class);
        wrapper.eq(TbUpdateBusinessItem::getBusinessId,tbUpdateRecord.getBusinessId());
        wrapper.eq(TbUpdateBusinessItem::getUpdateServiceId,tbUpdateRecord.getUpdateServiceId());
        TbUpdateBusinessItem businessItem=tbUpdateBusinessItemService.getOne(wrapper);
        // Items created by syncItemData carry an empty content field, which is passed on here
        // unchanged.
        UpdateToolDTO.UpdateRecordDetail updateRecordDetail=geoserver3UpdateToolService.contentDetail(uniqueTaskId,businessItem.getContentField());
        queryGeometryField(updateRecordDetail);
        return updateRecordDetail;
    }

    /**
     * Task, parameter and log lookups are plain pass-throughs to the geoserver3 task service with
     * the same uniqueTaskId.
     */
    @Override
    public TbAnalysisTask queryUpdateTask(String uniqueTaskId) throws Exception {
        return geoserver3TaskService.findTaskById(uniqueTaskId);
    }

    @Override
    public TbAnalysisTaskParam queryUpdateTaskParam(String uniqueTaskId) throws Exception {
        return geoserver3TaskService.findTaskParam(uniqueTaskId);
    }

    @Override
    public List<TbAnalysisTaskLog> queryUpdateTaskLog(String uniqueTaskId) throws Exception {
        return geoserver3TaskService.findTaskLog(uniqueTaskId);
    }

    /**
     * Metadata is fetched by the service's type and name, not by id, so the base-info row must be
     * found first; if it is missing, a RuntimeException is thrown.
     */
    @Override
    public ServiceMetadataDAO queryUpdateServiceMetadata(String updateServiceId) throws Exception {
        //查询数据服务
        TbAnalysisBaseInfo baseInfo =tbAnalysisBaseInfoService.findById(updateServiceId);
        if(baseInfo ==null){
            throw new RuntimeException("更新服务不存在！");
        }
        return tbAnalysisBaseInfoService.metadata(baseInfo.getType(),baseInfo.getName());
    }

    @Override
    public void syncItemData() {
        try{
            StopWatch stopWatch =new StopWatch();
            stopWatch.start();
            //获取远程联动更新服务列表
            List<UpdateToolDTO.UpdateService> remoteServiceList = 
                ((Geoserver3UpdateToolServiceImpl)geoserver3UpdateToolService).findAll();
            // With no remote services there is nothing to add, so the local tables are left
            // unchanged.
            if(remoteServiceList==null||remoteServiceList.isEmpty()){
                //目前没有联动更新服务，不进行操作
                return;
            }
            //获取本地已存在的更新服务ID
            LambdaQueryWrapper<TbUpdateBusinessItem> itemWrapper = Wrappers.lambdaQuery(TbUpdateBusinessItem.class);
            // Only the update service id column is selected, since the ids alone decide which
            // remote services are new.
            itemWrapper.select(TbUpdateBusinessItem::getUpdateServiceId);
            List<TbUpdateBusinessItem> localItemList = tbUpdateBusinessItemService.list(itemWrapper);
            Set<String> localServiceIdSet = new HashSet<>();
            if(localItemList!=null && !localItemList.isEmpty()){
                for(TbUpdateBusinessItem item : localItemList){
                    if(StringUtils.isNotEmpty(item.getUpdateServiceId())){
                        localServiceIdSet.add(item.getUpdateServiceId());
                    }
                }
            }
            //筛选出需要新增的服务（本地没有的）
            List<UpdateToolDTO.UpdateService> needAddList = new ArrayList<>();
            // Remote services with an empty id are skipped, as are those whose id already exists
            // in any local business item.
            for(UpdateToolDTO.UpdateService remoteService : remoteServiceList){
                if(!StringUtils.isEmpty(remoteService.getId()) 
                    && !localServiceIdSet.contains(remoteService.getId())){
                    needAddList.add(remoteService);
                }
            }
            if(needAddList.isEmpty()){
                //没有需要新增的服务，不进行操作
                stopWatch.stop();
                return;
            }
            //循环保存新增的业务和业务项
            for(UpdateToolDTO.UpdateService service : needAddList){
                // 1. 保存到 tb_update_business（业务表）
                TbUpdateBusiness business = new TbUpdateBusiness();
                business.setBusinessName(service.getAlias()); // 远程服务名称
                business.setAppName(service.getGroup()); // 远程服务组名
                // 设置排序为最大值+1，确保新增服务排在最后
                Integer maxOrder = getMaxBusinessOrder();
                business.setOrder(maxOrder + 1);
                // MyBatis-Plus fills the generated id into the entity on insert, and the item
                // saved below relies on that id to link to its business.
                tbUpdateBusinessService.save(business);
                // 2. 保存到 tb_update_business_item（业务项表）
                TbUpdateBusinessItem businessItem = new TbUpdateBusinessItem();
                businessItem.setBusinessId(business.getId()); // 关联业务ID
                businessItem.setUpdateServiceId(service.getId()); // 远程服务ID
                // An empty content field is stored, and queryUpdateRecordDetail later sends it to
                // the remote detail call as is.
                businessItem.setContentField(""); // 内容字段
                businessItem.setBz("同步新增："+service.getAlias());
                tbUpdateBusinessItemService.save(businessItem);
            }
            stopWatch.stop();
            double cost = stopWatch.getTotalTimeSeconds();
            System.out.println(String.format("同步业务项数据完成：新增%d条服务，耗时【%s】秒", needAddList.size(), new DecimalFormat("0.00").format(cost)));
        }catch (Throwable e){
            System.out.println("同步业务项数据异常"+e);
            e.printStackTrace();
        }
    }

    /**
     * 获取业务表中当前最大的排序值
     * @return 最大排序值，如果没有数据返回0
     */
    private Integer getMaxBusinessOrder() {
        LambdaQueryWrapper<TbUpdateBusiness> wrapper = Wrappers.lambdaQuery(TbUpdateBusiness.class);
        wrapper.select(TbUpdateBusiness::getOrder);
        wrapper.orderByDesc(TbUpdateBusiness::getOrder);
        wrapper.last("LIMIT 1");
        TbUpdateBusiness maxOrderBusiness = tbUpdateBusinessService.getOne(wrapper);
        return maxOrderBusiness == null ? 0 : maxOrderBusiness.getOrder();
    }

    /**
     * Reads every business item and syncs their records one after another; items without a service
     * id are skipped. Any exception ends the whole run, so items after a failing one wait for the
     * next run.
     */
    @Override
    public void syncData() {
        try{
            StopWatch stopWatch =new StopWatch();
            stopWatch.start();
            //获取业务项
            List<TbUpdateBusinessItem> businessItems=tbUpdateBusinessItemService.list();
            if(businessItems==null||businessItems.size()==0){
                return;
            }
            syncUpdateContent(businessItems);
            stopWatch.stop();
            double cost=stopWatch.getTotalTimeSeconds();
            System.out.println(String.format("%s : 同步联动更新记录耗时：【%s】秒！", dateFormat.format(new Date()), df.format(cost)));
        }catch (Throwable e){
            System.out.println("同步联动更新记录异常：");
            e.printStackTrace();
        }
    }

    //同步更新记录
    private void syncUpdateContent(List<TbUpdateBusinessItem> businessItems)throws Exception {
        for(TbUpdateBusinessItem businessItem:businessItems){
            syncUpdateContentSingle(businessItem);
        }
    }

    //同步单条更新记录
    private void syncUpdateContentSingle(TbUpdateBusinessItem businessItem)throws Exception {
        if(StringUtils.isEmpty(businessItem.getUpdateServiceId())){
            return;
        }
        // All remote records for this update service are fetched on every run, not only the new
        // ones.
        List<UpdateToolDTO.UpdateRecordSimple> lstUpdateRecord=geoserver3UpdateToolService.recordList(businessItem.getUpdateServiceId());
        if(lstUpdateRecord==null||lstUpdateRecord.size()==0){
            return;
        }
        List<TbUpdateRecord> tbUpdateRecords=new ArrayList<>();
        TbUpdateRecord tbUpdateRecord=null;
        for(UpdateToolDTO.UpdateRecordSimple updateRecordSimple:lstUpdateRecord){
            tbUpdateRecord=new TbUpdateRecord();
            // Properties are copied by matching names; updateRowCount has a different name and is
            // set by hand, and businessId comes from the item because the remote record does not
            // supply it here.
            BeanUtils.copyProperties(updateRecordSimple,tbUpdateRecord);
            tbUpdateRecord.setUpdateRows(updateRecordSimple.getUpdateRowCount());
            tbUpdateRecord.setBusinessId(businessItem.getBusinessId());
            tbUpdateRecords.add(tbUpdateRecord);
        }
        // saveOrUpdateBatch updates rows whose primary key already exists and inserts the rest, so
        // a repeated sync refreshes records instead of adding them again.
        tbUpdateToolRecordService.saveOrUpdateBatch(tbUpdateRecords);
    }

    /**
     * Picks the first field whose gdbFieldType is geometry, polygon, line or point, ignoring case;
     * for example, in TEXT, Point, polygon the Point field wins. If no field matches,
     * geometryField is set to null, and if the detail, its service info or its fields are null,
     * nothing is set.
     */
    private void queryGeometryField(UpdateToolDTO.UpdateRecordDetail updateRecordDetail){
        TbAnalysisUpdateField geometryField=null;
        if(updateRecordDetail!=null
                &&updateRecordDetail.getUpdateServiceInfo()!=null
                &&updateRecordDetail.getUpdateServiceInfo().getFields()!=null){
            for(TbAnalysisUpdateField updateField:updateRecordDetail.getUpdateServiceInfo().getFields()){
                if("geometry".equalsIgnoreCase(updateField.getGdbFieldType())
                        ||"polygon".equalsIgnoreCase(updateField.getGdbFieldType())
                        ||"line".equalsIgnoreCase(updateField.getGdbFieldType())
                        ||"point".equalsIgnoreCase(updateField.getGdbFieldType())){
                    geometryField =updateField;
                    break;
                }
            }
            updateRecordDetail.setGeometryField(geometryField);
        }
    }

    /**
     * Spring Boot calls this once after startup; each enabled sync runs on its own thread and
     * syncs at once before its first sleep.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        if (this.syncEnable) {
            try {
                new Thread(() -> {
                    // The loop never exits; an interrupt or error during sleep is printed and the
                    // next pass starts straight away.
                    while (true) {
                        try {
                            this.syncData();
                            TimeUnit.SECONDS.sleep(this.interval);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }, "updatetool-sync-thread").start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (this.syncItemEnable) {
            try {
                new Thread(() -> {
                    while (true) {
                        try {
                            this.syncItemData();
                            // This loop sleeps in minutes, unlike the record loop, which sleeps in
                            // seconds.
                            TimeUnit.MINUTES.sleep(this.itemInterval);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }, "updatetool-sync-thread").start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
