/*
 * Filter and paging input for lists of resource applications. The applyType field defaults to -1
 * and paging to page 1 with a size of 10, while status and grouptype have no default and start
 * null.
 */
package com.garralin.ns.zyfx.dto;

import lombok.Data;

import java.util.Date;

/**
 * 资源申请查询条件
 */
@Data
public class ZyfxApplyFilterDTO {
    /** 审核状态：-1 全部，-2 已审核（2 及以上） */
    private Integer status;
    private String name;
    private String userId;
    /** 申请类型：-1 全部 */
    private Integer applyType = -1;
    private Date beginTime;
    private Date endTime;
    /** 资源分组类型：0 全部 */
    private Short grouptype;
    private Integer hasRead;
    private Integer hasReadApply;
    private Integer hasReadCheck;
    private Integer page = 1;
    private Integer size = 10;
}
