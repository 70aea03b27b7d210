/*
 * Tracks registration and approval of ZyfxObject entries through ZyfxRegAval records.
 * addOneRegValRecord creates a pending record with status 0 for the current user, and aval lets a
 * checker settle a pending record and copy the outcome into the object's flow status. The two page
 * queries left-join objects to their records on object id and apply caller-supplied filter and
 * sort strings plus a group type.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxRegAval;
import com.garralin.ns.zyfx.mapper.ZyfxObjectMapper;
import com.garralin.ns.zyfx.mapper.ZyfxRegAvalMapper;
import com.garralin.ns.zyfx.service.ZyfxRegAvalService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZyfxRegAvalServiceImpl extends ServiceImpl<ZyfxRegAvalMapper, ZyfxRegAval> implements ZyfxRegAvalService {
    @Autowired
    ZyfxObjectMapper zyfxObjectMapper;

    @Autowired
    ITokenService tokenService;

    /**
     * Limits results to objects whose joined record names userId as registrant; page and size go
     * straight into a MyBatis-Plus Page.
     */
    @Override
    public IPage<ZyfxObject> queryPageByRegUserFilter(String userId, int groupType, String filterParam, String sortParam, int page, int size) throws Exception {
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxObject.class);
        queryWrapper.leftJoin(ZyfxRegAval.class, ZyfxRegAval::getObjectid, ZyfxObject::getId);
        queryWrapper.eq(ZyfxRegAval::getReguserid, userId);
        queryWrapper.eq(ZyfxObject::getGrouptype, groupType);

        Page<ZyfxObject> pageT = new Page<ZyfxObject>(page, size);
        return zyfxObjectMapper.selectJoinPage(pageT, ZyfxObject.class, queryWrapper);
    }

    /**
     * Here userId takes no part in the conditions, so objects are matched only by group type and
     * the parsed filter.
     */
    @Override
    public IPage<ZyfxObject> queryPageByAvalUserFilter(String userId, int groupType, String filterParam, String sortParam, int page, int size) throws Exception {
        MPJQueryMapperUtil<ZyfxObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxObject> queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxObject.class);
        queryWrapper.leftJoin(ZyfxRegAval.class, ZyfxRegAval::getObjectid, ZyfxObject::getId);
        queryWrapper.eq(ZyfxObject::getGrouptype, groupType);

        Page<ZyfxObject> pageT = new Page<ZyfxObject>(page, size);
        return zyfxObjectMapper.selectJoinPage(pageT, ZyfxObject.class, queryWrapper);
    }

    @Override
    public void addOneRegValRecord(String objectId) throws Exception {
        SysUserDTO sysUserDTO = tokenService.queryCurrentSysUser();

        ZyfxRegAval zyfxRegAval = new ZyfxRegAval();
        zyfxRegAval.setReguserid(sysUserDTO.getId());
        zyfxRegAval.setRegusername(sysUserDTO.getUsername());
        zyfxRegAval.setObjectid(objectId);
        // The new record has no id, so saveOrUpdate inserts it; calling this twice for one object
        // leaves two pending records, and aval then settles only one of them.
        zyfxRegAval.setAvalstatus(0); // 待提交

        saveOrUpdate(zyfxRegAval);
    }

    @Override
    public void aval(String objectId, int status, String comment) throws Exception {
        SysUserDTO sysUser = tokenService.queryCurrentSysUser();

        // Only records still at status 0 qualify; the same wrapper is reused for the count and,
        // after limit 1 is added, for fetching one record.
        LambdaQueryWrapper<ZyfxRegAval> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxRegAval::getObjectid, objectId);
        queryWrapper.eq(ZyfxRegAval::getAvalstatus, 0); // 上一节点是待提交的要求

        // 检查是否有审批权限
        if (!tokenService.isChecker(sysUser)) {
            // The permission check comes before the pending-record count, so a non-checker gets
            // this error even when nothing is pending.
            throw new BizException("当前用户无审批权限");
        }

        long icount = count(queryWrapper);
        if (icount == 0) {
            throw new BizException("该数据已经审核通过了");
        }
        // limit 1 keeps getOne from failing when several pending records exist for the object;
        // which one is picked is left to the database.
        queryWrapper.last(" limit 1");
        ZyfxRegAval regAval = getOne(queryWrapper);

        // 1. 更新regval
        LambdaUpdateWrapper<ZyfxRegAval> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.eq(ZyfxRegAval::getId, regAval.getId());
        updateWrapper.set(ZyfxRegAval::getAvalstatus, status);
        updateWrapper.set(ZyfxRegAval::getComment, comment);
        updateWrapper.set(ZyfxRegAval::getAvaluserid, sysUser.getId());
        updateWrapper.set(ZyfxRegAval::getAvalusername, sysUser.getUsername());
        update(updateWrapper);

        // 2. 更新object表提交状态
        LambdaUpdateWrapper<ZyfxObject> updateWrapper2 = Wrappers.lambdaUpdate();
        updateWrapper2.eq(ZyfxObject::getId, objectId);
        updateWrapper2.set(ZyfxObject::getFlowstatus, status);
        // status is written to both the record and the object's flowstatus; status 2 also sets the
        // object's status to 1, and any other value leaves that field unchanged.
        if (status == 2) {
            updateWrapper2.set(ZyfxObject::getStatus, 1);
        }


        // Passing null as the entity makes the update use only the set clauses of updateWrapper2.
        zyfxObjectMapper.update(null, updateWrapper2);
    }
}
