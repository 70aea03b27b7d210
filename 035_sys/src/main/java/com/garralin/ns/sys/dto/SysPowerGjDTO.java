/*
 * BaseSysPower plus name, lb and aqjb; SysPowerGjMapper.queryPage returns it and filters on those
 * three.
 */
package com.garralin.ns.sys.dto;

import com.garralin.ns.sys.domain.BaseSysPower;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 共建资源授权，带资源名称、类别与安全级别
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysPowerGjDTO extends BaseSysPower {
    private String name;
    private String lb;
    private String aqjb;
}
