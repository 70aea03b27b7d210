/*
 * The BaseSysPower grant fields, stored in table tb_sys_power_gj.
 */
package com.garralin.ns.sys.domain;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("tb_sys_power_gj")
public class SysPowerGj extends BaseSysPower {
}
