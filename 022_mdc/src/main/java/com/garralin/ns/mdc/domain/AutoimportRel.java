/*
 * Maps each row of tb_mdc_autoimport_rel to an object through MyBatis-Plus annotations. Lombok
 * generates the accessors, equals/hashCode, a builder and both constructors. Each row pairs a
 * table and field with their im-prefixed counterparts under one task id.
 */
package com.garralin.ns.mdc.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@TableName("tb_mdc_autoimport_rel")
@AllArgsConstructor
@NoArgsConstructor
public class AutoimportRel implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1457765680995447659L;

    @TableId("f_id")
    private String id;

    @TableField("f_taskid")
    private String taskid;

    @TableField("f_tablename")
    private String tablename;

    @TableField("f_im_tablename")
    private String imTablename;

    @TableField("f_fieldname")
    private String fieldname;

    @TableField("f_im_fieldname")
    private String imFieldname;

    /**
     * Boxed Integer, so a NULL f_order column stays null instead of becoming zero.
     */
    @TableField("f_order")
    private Integer order;

    @TableField("f_tag")
    private String tag;

    @TableField("f_fieldalias")
    private String fieldalias;

    @TableField("f_im_fieldalias")
    private String imFieldalias;


    @TableField("f_syscode")
    private String syscode;

    @TableField("f_bz")
    private String bz;

    @TableField("f_fieldtype")
    private Integer fieldtype;

    @TableField("f_version")
    private String version;
}
