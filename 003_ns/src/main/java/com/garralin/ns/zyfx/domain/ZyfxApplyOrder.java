/*
 * MyBatis-Plus entity for tb_zyfx_apply_order with a UUID string id assigned on insert when null;
 * createtime is a LocalDateTime column and grouptype a Short.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资源申请订单
 */
@Data
@TableName("tb_zyfx_apply_order")
public class ZyfxApplyOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_createtime")
    private LocalDateTime createtime;

    /**
     * status and dataExprotStatus are untyped integer codes; no mapping of their values lives in
     * this class.
     */
    @TableField("f_status")
    private Integer status;

    @TableField("f_name")
    private String name;

    @TableField("f_userid")
    private String userid;

    @TableField("f_grouptype")
    private Short grouptype;

    @TableField("f_dataexprotstatus")
    private Integer dataExprotStatus;

    /**
     * Not a column, so it stays null after a query until code assigns the related ZyfxObjectApply
     * items.
     */
    @TableField(exist = false)
    private List<ZyfxObjectApply> details;

    @TableField("f_code")
    private String code;

    @TableField("f_username")
    private String username;
}
