/*
 * The BaseSysPower grant fields, stored in table tb_sys_power_tt.
 */
package com.garralin.ns.sys.domain;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("tb_sys_power_tt")
public class SysPowerTt extends BaseSysPower {
}
