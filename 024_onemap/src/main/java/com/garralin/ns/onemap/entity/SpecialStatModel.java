/*
 * Maps a row of tb_biz_special_stat_model: a name and a service name, plus a list of tables that
 * is not stored in this row.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_special_stat_model")
public class SpecialStatModel {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * Not a column, so MyBatis-Plus skips it and it stays null until filled, for example from
     * SpecialStatTableMapper.searchByModelId.
     */
    @TableField(exist = false)
    private List<SpecialStatTable> tables;
    @TableField("f_name")
    private String name;
    @TableField("f_servicename")
    private String serviceName;
}
