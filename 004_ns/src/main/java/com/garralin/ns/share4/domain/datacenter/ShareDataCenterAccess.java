/*
 * Maps a row of tb_share4_datacenter_access holding two access counters, a running total and a
 * same-day count, for the data item named by dataId.
 */
package com.garralin.ns.share4.domain.datacenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据访问计数：累计次数与当日次数
 */
@Data
@TableName(value = "tb_share4_datacenter_access")
public class ShareDataCenterAccess implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_dataid")
    private String dataId;
    /**
     * Both counters are boxed Longs, so an unset column reads as null, not zero.
     */
    @TableField(value = "f_count")
    private Long count;
    @TableField(value = "f_todaycount")
    private Long todayCount;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
