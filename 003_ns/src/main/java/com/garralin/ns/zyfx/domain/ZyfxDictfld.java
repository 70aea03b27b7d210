/*
 * Maps one row of tb_zyfx_dictfld, tying an object's field name and alias to a table and a
 * dictionary key. MyBatis-Plus binds each field to the column named in its annotation, and Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
* <p>
    * 对象字段注释
    * </p>
*/
@Data
@TableName("tb_zyfx_dictfld")
public class ZyfxDictfld implements Serializable {

    /**
     * Changing this value makes Java serialization reject instances that were serialized under the
     * old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @TableId("f_id")
    private String  id;

    /**
     * 要素id
     */
    @TableField("f_objectid")
    private String  objectid;


    /**
     * 字段名
     */
    @TableField("f_fldname")
    private String fldname;


    /**
     * 字段别名
     */
    @TableField("f_fldAlias")
    private String fldAlias;


    /**
     * 表id
     */
    @TableField("f_tableid")
    private String tableid;

    /**
     * 表名
     */
    @TableField("f_tablename")
    private String tablename;

    /**
     * 键名
     */
    @TableField("f_dictkey")
    private String dictkey;


}
