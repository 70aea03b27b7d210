/*
 * Maps one row of tb_biz_data_distribute_type to a Java object for MyBatis-Plus, with Lombok
 * supplying accessors, a builder and both constructors. Column names come from the TableField
 * annotations rather than from field names, and the Jackson annotations control how ids, counts
 * and download dates appear in JSON.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * @ClassName : 数据分发
 */
@Data
@Builder
@TableName("tb_biz_data_distribute_type")
@NoArgsConstructor
@AllArgsConstructor
public class DataDistributeType implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1481270073508513130L;

    /**
     * On insert with a null id, MyBatis-Plus fills in a generated numeric ID; ToStringSerializer
     * writes it as a JSON string, so JavaScript clients keep digits beyond 2^53.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;

    @TableField(value = "f_opyaddress")
    private String copyAddress;

    /**
     * Has no format annotation, so Jackson uses its default date output here, unlike dlStart and
     * dlEnd.
     */
    @TableField(value = "f_copydate")
    private Date copyDate;

    /**
     * Serialized as a JSON string, the same as id.
     */
    @TableField(value = "f_dlcount")
    @JsonSerialize(using= ToStringSerializer.class)
    private Long dlCount;

    @TableField(value = "f_desc")
    private String desc;

    /**
     * One pattern serves both request-parameter binding (DateTimeFormat) and JSON output
     * (JsonFormat), and the JSON output is rendered in GMT+8 whatever the server zone is.
     */
    @TableField(value = "f_dlend")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date dlEnd;

    @TableField(value = "f_dlstart")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date dlStart;

    @TableField(value = "f_dtype")
    private String dtype;

    @TableField(value = "f_copyperson")
    private String copyPerson;

    /**
     * Serialized as a JSON string, the same as id.
     */
    @TableField(value = "f_pid")
    @JsonSerialize(using= ToStringSerializer.class)
    private Long pid;

    @TableField(value = "f_copytel")
    private String copyTel;

    @Override
    public String toString() {
        // Declared explicitly, so it replaces the toString that Lombok's Data would generate,
        // reading each field through its getter.
        return "DataDistributeType(id=" + getId() + ", copyAddress=" + getCopyAddress() + ", copyDate=" + getCopyDate() + ", dlCount=" + getDlCount() + ", desc=" + getDesc() + ", dlEnd=" + getDlEnd() + ", dlStart=" + getDlStart() + ", dtype=" + getDtype() + ", copyPerson=" + getCopyPerson() + ", pid=" + getPid() + ", copyTel=" + getCopyTel() + ")";
    }
}
