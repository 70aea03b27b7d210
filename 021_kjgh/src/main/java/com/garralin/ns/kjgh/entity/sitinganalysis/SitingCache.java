package com.garralin.ns.kjgh.entity.sitinganalysis;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分析结果缓存存储
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("tb_kjgh_siting_cache")
public class SitingCache {

    /**
     * 关联分析结果记录的id
     */
    @TableId("f_id")
    private String id;

    /**
     * 缓存表名
     */
    @TableField("f_tablename")
    private String tablename;
}
