/*
 * A grant row in tb_sys_power that adds a power type read as SysPowerEnum. Its equals and hashCode
 * include the inherited fields.
 */
package com.garralin.ns.sys.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.sys.enums.SysPowerEnum;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("tb_sys_power")
public class SysPower extends BaseSysPower {
    @TableField("f_power_type")
    private SysPowerEnum powerTypeEnum;
}
