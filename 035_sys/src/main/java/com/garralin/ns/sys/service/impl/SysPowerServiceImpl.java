/*
 * Queries and maintains SysPower grant rows with MyBatis-Plus lambda wrappers. It covers filtered
 * lists and pages by power type and relation, lookup by id or mandate name, and insert, update and
 * delete of named plans. addOrUpdate fills defaults and keeps mandate names unique, and both
 * delete methods run through deleteById inside transactions.
 */
package com.garralin.ns.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.domain.BaseSysPower;
import com.garralin.ns.sys.domain.SysPower;
import com.garralin.ns.sys.enums.SysPowerMandateType;
import com.garralin.ns.sys.mapper.SysPowerMapper;
import com.garralin.ns.sys.service.SysPowerService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysPowerServiceImpl extends AbstractSysPower<SysPowerMapper, SysPower> implements SysPowerService {


    @Override
    public List<SysPower> search(String name, String type, String relationtype, String relationid) {
        List<SysPower> list = null;
        // A null, empty or whitespace-only name drops the name filter; otherwise the mandate name
        // is matched with LIKE. Both branches filter on power type, relation type and relation id
        // and sort by mandate time ascending.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(name.trim())) {
            list = this.list(Wrappers.lambdaQuery(SysPower.class)
                    .eq(SysPower::getPowerTypeEnum, type)
                    .eq(BaseSysPower::getRelationType, relationtype)
                    .eq(BaseSysPower::getRelationId, relationid)
                    .orderByAsc(BaseSysPower::getMandateTime)
            );
        } else {
            list = this.list(Wrappers.lambdaQuery(SysPower.class)
                    .like(BaseSysPower::getMandateName, name)
                    .eq(SysPower::getPowerTypeEnum, type)
                    .eq(BaseSysPower::getRelationType, relationtype)
                    .eq(BaseSysPower::getRelationId, relationid)
                    .orderByAsc(BaseSysPower::getMandateTime)
            );
        }
        return list;
    }


    @Override
    public List<SysPower> selectByToken(String type, List<String> roleids, String userids) {
        // The and(...) keeps the or inside brackets: type = ? and ((id in roles and relation type
        // 'role') or (id in users and relation type 'user')).
        LambdaQueryWrapper<SysPower> queryWrapper = Wrappers.lambdaQuery(SysPower.class)
                .eq(SysPower::getPowerTypeEnum, type)
                .and(wrapper -> {
                    // userids is a single String, so it is bound as one IN value and must equal
                    // the relation id as a whole.
                    wrapper.in(BaseSysPower::getRelationId, roleids)
                            .eq(BaseSysPower::getRelationType, "role")
                            .or()
                            .in(BaseSysPower::getRelationId, userids)
                            .eq(BaseSysPower::getRelationType, "user");
                })
                .orderByAsc(BaseSysPower::getMandateTime);
        return list(queryWrapper);
    }

    @Override
    public IPage<SysPower> queryPageByFilter(Integer pageIndex, Integer rows, String type, String name, String relationtype, String relationid) {
        LambdaQueryWrapper<SysPower> pageQueryWrapper = Wrappers.lambdaQuery(SysPower.class);
        pageQueryWrapper.eq(SysPower::getPowerTypeEnum, type);
        pageQueryWrapper.eq(BaseSysPower::getRelationType, relationtype);
        pageQueryWrapper.eq(BaseSysPower::getRelationId, relationid);
        // Same blank-name rule as in search. Type, relation type and relation id are always
        // applied.
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(name.trim())) {
            pageQueryWrapper.like(BaseSysPower::getMandateName, name);
        }
        // pageIndex becomes the Page current number and rows becomes the page size.
        Page<SysPower> resultPage = new Page<>(pageIndex, rows);
        IPage<SysPower> result = this.page(resultPage, pageQueryWrapper);
        return result;
    }



    @Override
    public SysPower selectById(Serializable id) {


        return this.getById(id);
    }

    @Override
    public SysPower selectByName(String name) {
        return this.getOne(Wrappers.lambdaQuery(SysPower.class)
                .eq(BaseSysPower::getMandateName, name)
        );
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysPower addOrUpdate(SysPower sysPower) {
        // Defaults are applied before saving: a missing type becomes unlimited, and a missing
        // mandate time or limit start becomes now.
        if (StringUtils.isEmpty(sysPower.getMandateName())) {
            throw new RuntimeException("授权主体名称不能为空");
        }
        if (sysPower.getMandateType() == null) {
            sysPower.setMandateType(SysPowerMandateType.unlimited.value);
        }
        if (sysPower.getMandateTime() == null) {
            sysPower.setMandateTime(new Date());
        }
        if (sysPower.getMandateLimitStart() == null) {
            sysPower.setMandateLimitStart(new Date());
        }
        // Both paths need the name lookup. A new record fails on any row with the same name, while
        // an update fails only when that row has another id.
        SysPower exist = this.selectByName(sysPower.getMandateName());
        // A null id, or one equal to -1, takes the insert path.
        if (sysPower.getId() == null || sysPower.getId().equals(-1)) {
            if (exist != null) {
                throw new RuntimeException("同名方案已经存在，请修改方案名");
            }
            // save and updateById are called directly, so the duplicate-grant check in
            // AbstractSysPower.saveOrUpdate does not run here.
            this.save(sysPower);
        } else {
            if (exist != null && !exist.getId().equals(sysPower.getId())) {
                throw new RuntimeException("同名方案已经存在，请修改方案名");
            }
            this.updateById(sysPower);
        }
        return sysPower;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteById(Serializable id) {
        SysPower sysPower = this.getById(id);
        // A missing row returns false without attempting a delete.
        if (sysPower == null) return false;
        this.removeById(id);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteMulti(String ids) {
        // Blank input returns false. Otherwise each comma-separated id goes through deleteById,
        // and true is returned even if some ids matched no row.
        if (StringUtils.isEmpty(ids)) return false;
        String[] idArr = ids.split(",");
        for (int i = 0; i < idArr.length; i++) {
            deleteById(idArr[i]);
        }
        return true;
    }

    @Override
    public List<Map<String, Object>> unauthorizedByGZT(String relationtype, String relationid, String name) {
        // Both unauthorized listings pass their filters straight to mapper queries.
        return this.baseMapper.unauthorizedByGZT(relationtype,relationid,name);
    }

    @Override
    public List<Map<String, Object>> unauthorizedByCJZX(String relationtype, String relationid, String name) {
        return this.baseMapper.unauthorizedByCJZX(relationtype,relationid,name);
    }

}
