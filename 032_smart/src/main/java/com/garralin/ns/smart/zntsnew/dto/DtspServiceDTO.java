/*
 * A service id with its alias and chartData text, all plain strings.
 */
package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class DtspServiceDTO implements Serializable {

    private String serviceId;

    private String serviceAlias;

    private String chartData;
}
