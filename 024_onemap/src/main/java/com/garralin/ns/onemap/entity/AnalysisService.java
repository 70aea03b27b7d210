/*
 * MyBatis-Plus entity for tb_biz_analysis_service that records a year, a service type, a creation
 * time and a count.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_analysis_service")
public class AnalysisService {
    /**
     * With ASSIGN_ID, MyBatis-Plus fills a null id with its generated identifier on insert and
     * keeps an id that is already set.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_year")
    private Integer year;
    @TableField("f_servicetype")
    private Integer servicetype;
    @TableField("f_createtime")
    private Date createTime;
    /**
     * Under MyBatis-Plus's default field strategy, a null count is left out of insert and update
     * SQL rather than written as null.
     */
    @TableField("f_count")
    private Integer count;
}
