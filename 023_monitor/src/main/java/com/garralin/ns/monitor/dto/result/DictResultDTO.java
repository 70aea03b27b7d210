/*
 * Holds a text/value pair with Lombok-generated accessors.
 */
package com.garralin.ns.monitor.dto.result;

import lombok.Data;

/**
 * @Description:部门
 */
@Data
public class DictResultDTO {
    private String itemText;
    protected String itemValue;
}
