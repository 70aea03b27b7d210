/*
 * Maps one row of tb_smart_update_business: a business name, an app name and an order value.
 */
package com.garralin.ns.smart.update.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import lombok.Data;

@Data
@TableName(value = "tb_smart_update_business", autoResultMap = true)
public class TbUpdateBusiness implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_business_name")
    private String businessName;

    @TableField("f_app_name")
    private String appName;

    /**
     * The column is f_order, so the SQL keyword order stays out of generated SQL.
     */
    @TableField("f_order")
    private Integer order;
}
