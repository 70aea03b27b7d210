/*
 * Records one review of an object registration request in tb_zyfx_reg_aval: the applying user, the
 * reviewing user, the status, the comment and the review time. The status here is an Integer,
 * while the access approval record stores its status as a String.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
* <p>
    * 要素注册申请审核记录表
    * </p>
*/
@Data
@TableName("tb_zyfx_reg_aval")
public class ZyfxRegAval implements Serializable {

    /**
     * Keep this unchanged unless serialized copies made under the old value should be rejected.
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
     * 申请用户id
     */
    @TableField("f_reguserid")
    private String  reguserid;

    /**
     * 申请用户名
     */
    @TableField("f_regusername")
    private String regusername;


    /**
     * 审核状态
     */
    @TableField("f_avalstatus")
    private Integer avalstatus;


    /**
     * 审核用户id
     */
    @TableField("f_avaluserid")
    private String avaluserid;


    /**
     * 审核用户名称
     */
    @TableField("f_avalusername")
    private String avalusername;


    /**
     * 审核意见
     */
    @TableField("f_comment")
    private String comment;


    /**
     * 审核时间
     */
    @TableField("f_updatetime")
    private LocalDateTime updatetime;


}
