/*
 * Switches the inyykj flag to 1 or 0 on one or more toolsets named by a comma-separated id string,
 * using a single update statement.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.mapper.ZyfxToolsetMapper;
import com.garralin.ns.zyfx.service.ZyfxToolsetService;

import java.util.Arrays;

import org.springframework.stereotype.Service;

@Service
public class ZyfxToolsetServiceImpl extends ServiceImpl<ZyfxToolsetMapper, ZyfxToolset> implements ZyfxToolsetService {

    /**
     * 批量设置工具集的inyykj标记（ids以逗号分隔）
     */
    @Override
    public boolean toggleInYyJk(String ids, boolean inYykj) {
        String[] idArr = ids.split(",");
        LambdaUpdateWrapper<ZyfxToolset> updateWrapper = Wrappers.lambdaUpdate();
        // With one element the whole ids string is matched by equality. Otherwise the split ids
        // are matched with IN, e.g. "a,b" updates rows a and b.
        if(idArr.length == 1){
            updateWrapper.eq(ZyfxToolset::getId,ids);
        }else{
            updateWrapper.in(ZyfxToolset::getId, Arrays.asList(idArr));
        }
        if(inYykj){
            updateWrapper.set(ZyfxToolset::getInyykj,1);
        }else{
            updateWrapper.set(ZyfxToolset::getInyykj,0);
        }
        // The boolean comes from the base service's update and reflects the outcome of that one
        // statement.
        return this.update(updateWrapper);
    }
}
