package com.garralin.ns.sys.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 权益数量统计
 */
@Data
public class SysPowerCountVO implements Serializable{
    /**总权益数*/
    private Integer total=0;
    /**不限量权益数*/
    private Integer unlimited=0;
    /**有效权益数*/
    private Integer valid=0;
    /**无效权益数*/
    private Integer invalid=0;
}
