/*
 * Keeps one access row per data id, holding a running total and a daily count. It increments both
 * counts for each data id passed in, sums them across all rows for the statistics, and a scheduled
 * job zeroes the daily counts.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterAccess;
import com.garralin.ns.share4.dto.datacenter.DataAccessStatDTO;
import com.garralin.ns.share4.mapper.datacenter.ShareDataCenterAccessMapper;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterAccessService;

import java.util.List;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ShareDataCenterAccessServiceImpl extends ServiceImpl<ShareDataCenterAccessMapper, ShareDataCenterAccess> implements ShareDataCenterAccessService {
    @Override
    public synchronized void addDataAccessSt(List<String> dataIds) {
        if(dataIds==null || dataIds.size()==0){
            return;
        }
        for(String dataId: dataIds){
            ShareDataCenterAccess shareDataCenterAccess = this.getOne(Wrappers.lambdaQuery(ShareDataCenterAccess.class).eq(ShareDataCenterAccess::getDataId, dataId));
            if(shareDataCenterAccess==null){
                shareDataCenterAccess = new ShareDataCenterAccess();
                shareDataCenterAccess.setCount(1L);
                shareDataCenterAccess.setDataId(dataId);
                shareDataCenterAccess.setTodayCount(1L);
                this.save(shareDataCenterAccess);
            }else{
                shareDataCenterAccess.setCount(shareDataCenterAccess.getCount()+1);
                shareDataCenterAccess.setTodayCount(shareDataCenterAccess.getTodayCount()+1);
                this.updateById(shareDataCenterAccess);
            }
        }
    }

    @Override
    public DataAccessStatDTO getDataAccessSt() {
        List<ShareDataCenterAccess> list = this.list();
        // Both totals are summed over every row in the table.
        long today = list.stream().mapToLong(f->f.getTodayCount()).sum();
        long total = list.stream().mapToLong(f->f.getCount()).sum();
        DataAccessStatDTO accessStatDTO = new DataAccessStatDTO();
        accessStatDTO.setTodayCount(today);
        accessStatDTO.setTotalCount(total);
        return accessStatDTO;
    }

    // Resets the daily access counts at midnight
    @Scheduled(cron = "0 0 0 * * ?")
    void run(){
        // The wrapper has no condition, so the update sets the daily count to 0 on every row and
        // leaves the total count unchanged.
        LambdaUpdateWrapper<ShareDataCenterAccess> lambdaUpdateWrapper = new LambdaUpdateWrapper<>();
        lambdaUpdateWrapper.set(ShareDataCenterAccess::getTodayCount,0);
        this.update(lambdaUpdateWrapper);
    }
}
