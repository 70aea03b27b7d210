/*
 * Maps one row of tb_biz_item_fields_relation, linking a field name and an item id to four complex
 * ids and to region and vec values. The property tableFieldName is stored in the column
 * f_tablename. Only id through vec are persisted: type and alias are marked exist = false, so they
 * are held in memory but never read from or written to the table. Lombok still includes those two
 * in equals, hashCode and toString, so two rows with equal columns can compare unequal.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 字段关联表
 */
@TableName("tb_biz_item_fields_relation")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class OneMapFieldRelation implements Serializable {
    /**
     * Excluded from the column mapping; it serves only as the Serializable version constant.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 335939295851294755L;

    /**
     * 记录id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 字段名
     */
    @TableField(value = "f_tablename")
    private  String tableFieldName;

    /**
     * 要素complexid
     */
    @TableField(value = "f_yzfx")
    private String yzfxFid;

    /**
     * 数据查询complexid
     */
    @TableField(value = "f_sjcx")
    private String sjcxFid;

    /**
     * 汇总统计complexid
     */
    @TableField(value = "f_hztj")
    private String hztjFid;

    /**
     * 历史回溯complexid
     */
    @TableField(value = "f_lshs")
    private String lshsFid;

    /**
     * f_itemid
     */
    @TableField(value = "f_itemid")
    private String itemId;

    /**
     * 区域内："Integer"
     *
     *     区域外："String"
     */
    @TableField(value = "f_region")
    private Integer region;

    /**
     * 空间数据
     */
    @TableField(value = "f_vec")
    private String vec;

    /**
     * 字段类型
     */
    @TableField(exist = false)
    private String type;

    /**
     * 字段别名
     */
    @TableField(exist = false)
    private String alias;
}
