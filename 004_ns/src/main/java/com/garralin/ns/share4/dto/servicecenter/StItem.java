/*
 * Holds one name and count pair in a statistics list.
 */
package com.garralin.ns.share4.dto.servicecenter;

import lombok.Data;

/**
 * 统计项：名称与数量
 */
@Data
public class StItem {
    private String name;
    private Long count;
}
