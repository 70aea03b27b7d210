/*
 * Maps tb_share_analysisservice as a RestServiceInfo subtype with four extra columns; Lombok
 * equality also compares the inherited fields.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_share_analysisservice")
public class RestAnalysisService extends RestServiceInfo implements Serializable {
    /**
     * IGNORED makes updates write this column even when null, so a null value clears it; the next
     * three fields behave alike.
     */
    @TableField(value = "f_responsetime", updateStrategy = FieldStrategy.IGNORED)
    private Integer responseTime;

    @TableField(value = "f_concurrent", updateStrategy = FieldStrategy.IGNORED)
    private Integer concurrent;

    @TableField(value = "f_colony", updateStrategy = FieldStrategy.IGNORED)
    private String colony;

    @TableField(value = "f_involveData", updateStrategy = FieldStrategy.IGNORED)
    private String involveData;

    /**
     * Fixed serialization version; exist = false keeps it out of column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -3541492357907804222L;

}
