/*
 * Join-capable mapper for ShareService adding a per-parent max order, an access total and two
 * StItem statistic lists.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.dto.servicecenter.StItem;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ShareServiceMapper extends MPJBaseMapper<ShareService> {

    Integer queryMaxOrder(String parentId);

    Long queryAccessSum();

    /**
     * groupId is bound by name, so the statement can refer to it as groupId.
     */
    List<StItem> stNodeServiceByGroup(@Param("groupId") Integer groupId);

    List<StItem> stFxfwByFl();
}
