/*
 * Query parameters that carry either one id or a list of ids.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 地图服务查询参数
 */
@Data
public class BizMapServiceDTO {

    private String id;

    private List<String> ids;
}
