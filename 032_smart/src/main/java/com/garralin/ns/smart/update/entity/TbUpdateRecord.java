/*
 * Maps rows of tb_smart_update_record, one per update run. Each row records the business, the
 * update service, when the update ran, its status and how many rows it changed.
 */
package com.garralin.ns.smart.update.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_smart_update_record")
public class TbUpdateRecord implements Serializable {

    /**
     * The primary key, generated as a UUID string on insert when null; the controller's detail and
     * task endpoints take a query parameter with this same name.
     */
    @TableId(value = "f_uniquetaskid", type = IdType.ASSIGN_UUID)
    private String uniqueTaskId;

    @TableField(value = "f_business_id")
    private String businessId;

    @TableField(value = "f_update_service_id")
    private String updateServiceId;

    /**
     * JSON output renders this in GMT+8, so an instant at midnight UTC is written as "… 08:00:00"
     * on the same day.
     */
    @TableField(value = "f_updatetime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateTime;

    @TableField(value = "f_status")
    private Integer status;

    /**
     * Boxed Integer, so this can be null when no count was stored.
     */
    @TableField(value = "f_update_rows")
    private Integer updateRows;

}
