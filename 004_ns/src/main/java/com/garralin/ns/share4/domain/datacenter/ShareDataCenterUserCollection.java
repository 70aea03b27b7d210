/*
 * Maps one row of tb_share4_datacenter_collection, which records that the user in userId has
 * collected the catalog data item in dataId.
 */
package com.garralin.ns.share4.domain.datacenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户收藏的数据（目录数据节点）
 */
@Data
@TableName(value = "tb_share4_datacenter_collection")
public class ShareDataCenterUserCollection implements Serializable {
    @TableId(value = "f_id")
    private String id;
    /**
     * Uses the same data id as ShareDataCenterAccess.dataId.
     */
    @TableField(value = "f_dataid")
    private String dataId;
    @TableField(value = "f_userid")
    private String userId;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
