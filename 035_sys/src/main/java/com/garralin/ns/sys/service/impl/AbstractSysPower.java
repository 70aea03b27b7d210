/*
 * Shared save and authorization-check logic for the power-grant services, built on MyBatis-Plus
 * ServiceImpl over any BaseSysPower table. Grants are rows keyed by f_mandate_id and
 * f_relation_id. saveOrUpdate either inserts a grant after a duplicate lookup or rewrites only its
 * mandate fields. verify looks grants up and checks their type and date window, and counts
 * aggregates a relation's grants by status.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.domain.BaseSysPower;
import com.garralin.ns.sys.domain.SysPower;
import com.garralin.ns.sys.enums.SysPowerMandateType;
import com.garralin.ns.sys.vo.SysPowerCountVO;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSysPower<M extends BaseMapper<T>, T extends BaseSysPower> extends ServiceImpl<M, T> {

    @Override
    public boolean saveOrUpdate(T entity) {
        // A blank id means insert. An existing row with the same mandate id and relation id blocks
        // it, and the power type is also compared only when the runtime class is exactly SysPower.
        if (StringUtils.isBlank(entity.getId())) {
            String powerTypeEnum = null;
            if (entity.getClass() == SysPower.class) {
                powerTypeEnum = ((SysPower) entity).getPowerTypeEnum().value;
            }
            T info = getInfo(entity.getMandateId(), entity.getRelationId(),powerTypeEnum);
            if (info != null) {
                throw new RuntimeException("【" + entity.getMandateId() + "】数据已经授权！");
            }
            entity.setMandateTime(new Date());
            return super.save(entity);
        }
        // The update path changes only the type, limit window and param of the row with this f_id,
        // so the mandate and relation ids stay as stored.
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.eq("f_id", entity.getId());
        wrapper.set("f_mandate_type", entity.getMandateType());
        wrapper.set("f_mandate_limit_start", entity.getMandateLimitStart());
        wrapper.set("f_mandate_limit_end", entity.getMandateLimitEnd());
        wrapper.set("f_param", entity.getParam());
        return update(wrapper);
    }

    /**
     *  验证授权
     * @param mandateId 授权对象
     * @param relationId 被授权人id,多个id使用逗号分割
     */
    public void verify(String mandateId, String relationId) {
        // 判断是否包含多个角色或用户
        String[] split = relationId.split(",");
        // A trailing comma, as in "r1,", still splits to one element, but the single-grant lookup
        // then uses the unsplit string.
        if (split.length == 1) {
            // 一个角色或用户验证授权
            T info = getInfo(mandateId, relationId);
            // 无授权信息
            if (info == null) {
                throw new RuntimeException("未授权！");
            }
            // 验证授权信息
            validateMandate(info);
        } else {
            // 多个角色或用户验证授权
            List<T> infos = getInfos(mandateId, relationId);
            if (infos.isEmpty()) {
                throw new RuntimeException("未授权！");
            }
            // 判断是否有任一授权信息有效
            boolean isValid = infos.stream().anyMatch(this::isMandateValid);
            // One valid grant among the listed relations is enough. The expiry error is thrown
            // only when none is valid.
            if (!isValid) {
                throw new RuntimeException("未到使用期限或已过期！");
            }
        }
    }

    /**
     * Only limited grants are checked, so every other type passes. The window is inclusive: a
     * current time exactly equal to the start or the end passes.
     */
    private void validateMandate(T info) {
        if (SysPowerMandateType.limited.value.equals(info.getMandateType())) {
            Date currentDate = new Date();
            if (currentDate.before(info.getMandateLimitStart())
                    || currentDate.after(info.getMandateLimitEnd())) {
                throw new RuntimeException("未到使用期限或已过期！");
            }
        }
    }

    /**
     * Here the bounds are exclusive, and a type that is neither unlimited nor limited counts as
     * invalid.
     */
    private boolean isMandateValid(T info) {
        if(Objects.equals(info.getMandateType(), SysPowerMandateType.unlimited.value)){
            return true;
        }else if(Objects.equals(info.getMandateType(), SysPowerMandateType.limited.value)){
            Date currentDate = new Date();
            return currentDate.after(info.getMandateLimitStart()) && currentDate.before(info.getMandateLimitEnd());
        }
        return false;
    }


    public SysPowerCountVO counts(String relationId){
        QueryWrapper<T> wrapper = new QueryWrapper<>();
        wrapper.eq("f_relation_id", relationId);
        // Each count(cond or null) counts only rows where cond is true, because false or null
        // yields null and count skips nulls. Type 2 rows are split into valid (now strictly inside
        // the window) and invalid. Example with rows of type 1, type 2 in window and type 2
        // expired: total 3, unlimited 1, valid 1, invalid 1.
        wrapper.select("count(1) as total,count(f_mandate_type = 1 or null) as unlimited,count(f_mandate_type = 2 and f_mandate_limit_start < now() and f_mandate_limit_end > now() or null) as valid,count(f_mandate_type = 2 and (f_mandate_limit_start >= now() or f_mandate_limit_end <= now()) or null) as invalid");
        Map<String, Object> map = this.getMap(wrapper);
        // The aliases total, unlimited, valid and invalid become the map keys that are copied onto
        // the VO.
        if(!map.isEmpty()){
            return BeanUtil.mapToBean(map, SysPowerCountVO.class, false);
        }
        return new SysPowerCountVO();
    }

    private T getInfo(String mandateId, String relationId) {
        return getInfo(mandateId, relationId,null);
    }

    private T getInfo(String mandateId, String relationId,String powerTypeEnum) {
        QueryWrapper<T> wrapper = new QueryWrapper<>();
        // The power-type condition is added only when a type is given, so the two-argument
        // overload matches on mandate id and relation id only.
        if(StringUtils.isNotEmpty(powerTypeEnum)){
            wrapper.eq("f_power_type", powerTypeEnum);
        }
        wrapper.eq("f_mandate_id", mandateId);
        wrapper.eq("f_relation_id", relationId);
        return this.getOne(wrapper);
    }

    private List<T> getInfos(String mandateId, String relationIds) {
        QueryWrapper<T> wrapper = new QueryWrapper<>();
        wrapper.eq("f_mandate_id", mandateId);
        // relationIds is split on commas into an IN list, so grants for any of those relations are
        // returned.
        wrapper.in("f_relation_id", relationIds.split(","));
        return this.list(wrapper);
    }



}
