/*
 * Stores and lists a user's cloud query records. saveRecord inserts a new record with the next
 * per-user sort number and a generated name, or updates a record that already has an id.
 * queryPageRecord pages one user's records through the optional filters built by
 * queryWrapperManage. The remaining methods look up, update or delete single records by request
 * id, cloud id or primary id.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.constants.Constants;
import com.garralin.ns.znts.dto.CloudQueryRecordDTO;
import com.garralin.ns.znts.entity.CloudQueryRecord;
import com.garralin.ns.znts.mapper.CloudQueryRecordMapper;
import com.garralin.ns.znts.service.CloudQueryRecordService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 云查询记录 服务实现类
 * </p>
 *
 */
@Service
public class CloudQueryRecordServiceImpl extends ServiceImpl<CloudQueryRecordMapper, CloudQueryRecord> implements CloudQueryRecordService{


    @Override
    public void saveRecord(CloudQueryRecord cloudQueryRecord) {
        // A blank id marks a new record. Any other id goes straight to updateById with the fields
        // as given, so update time and sort are not touched there.
        if(StringUtils.isBlank(cloudQueryRecord.getId())){
            // 新增排序 及命名
            String name = "No.";
            if(StringUtils.isBlank(cloudQueryRecord.getUserId())){
                throw new RuntimeException("未查询到用户，请检查是否登录!");
            }
            // Sort numbers are counted per user: if the user's highest f_sort is 4, the new record
            // gets sort 5 and the name No.5.
            QueryWrapper<CloudQueryRecord> wrapper = new QueryWrapper<>();
            wrapper.select("max(f_sort) as sort");
            wrapper.eq("f_user_id",cloudQueryRecord.getUserId());
            CloudQueryRecord one = this.getOne(wrapper);
            Long sort = one == null ?1:(one.getSort()+1);
            cloudQueryRecord.setSort(sort);
            cloudQueryRecord.setName(name + sort);
            cloudQueryRecord.setUpdateTime(new Date());
            // New records start with collect set to Constants.ZERO and the current time as their
            // update time.
            cloudQueryRecord.setCollect(Constants.ZERO);
            this.save(cloudQueryRecord);
        }else {
            this.updateById(cloudQueryRecord);
        }


    }

    @Override
    public IPage<CloudQueryRecord> queryPageRecord(CloudQueryRecordDTO cqd) throws Exception {
        IPage<CloudQueryRecord> pages = new Page<>((cqd.getPage()), (cqd.getSize()));
        LambdaUpdateWrapper<CloudQueryRecord> wrapper = queryWrapperManage(cqd);
        // The user condition is added after the optional filters, so every page is limited to the
        // user in cqd.
        wrapper.eq(CloudQueryRecord::getUserId,cqd.getUserId());
        return this.page(pages, wrapper);
    }

    @Override
    public CloudQueryRecord selectByRequestId(String requestId) {
        return this.lambdaQuery()
                .eq(CloudQueryRecord::getRequestId, requestId)
                .one();
    }

    @Override
    public void updateRecordResultByCloudId(String cloudId,int status,String result){
        // Delegates to the mapper's own statement keyed by cloud id; no entity is loaded first.
        baseMapper.updateRecordResultByCloudId(cloudId,status,result);
    }

    @Override
    public void deleteRecord(String id) {
        this.removeById(id);
    }

    @Override
    public void updateRecord(CloudQueryRecord cloudQueryRecord) {
        this.updateById(cloudQueryRecord);
    }

    /**
     * Builds the optional filters: a keyword matched against name or address, a sort on update
     * time, and a collect filter. The lambda update wrapper serves here only as a condition
     * builder for page.
     */
    private LambdaUpdateWrapper queryWrapperManage(CloudQueryRecordDTO cqd){
        LambdaUpdateWrapper<CloudQueryRecord> wrapper = Wrappers.lambdaUpdate(CloudQueryRecord.class);

        if (StringUtils.isNotBlank(cqd.getKey())) {
            // The two LIKEs are nested inside and() so the OR stays grouped and cannot widen the
            // user and collect conditions added later.
            wrapper.and( w ->
                    w.like(CloudQueryRecord::getName, cqd.getKey())
                    .or()
                    .like(CloudQueryRecord::getAddress, cqd.getKey())
            );
        }
        if (cqd.getSortByTime() != null) {
            // Sorts ascending when sortByTime equals Constants.ZERO and descending for any other
            // value; a null sortByTime skips sorting.
            wrapper.orderBy(true, Constants.ZERO.equals(cqd.getSortByTime()), CloudQueryRecord::getUpdateTime);
        }

        if (cqd.getCollect() != null) {
            wrapper.eq(CloudQueryRecord::getCollect, cqd.getCollect());
        }

        return wrapper;
    }
}
