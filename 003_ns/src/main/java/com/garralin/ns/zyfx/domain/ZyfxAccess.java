/*
 * Maps one row of tb_zyfx_access, an access count for an object id and user id pair, with Lombok
 * generating accessors.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

//点击量
@Data
@TableName("tb_zyfx_access")
public class ZyfxAccess implements Serializable {

    /**
     * The key is a String column f_id.
     */
    @TableId(value="f_id")
    private String id;

    @TableField("f_objectid")
    private String objectid;

    @TableField("f_userid")
    private String userid;

    @TableField("f_accesscount")
    private Integer accesscount;

    @TableField(exist = false)
    private static final long serialVersionUID=1L;

}
