/*
 * Request body with a range string, an analyzetype, and a width and height as integers.
 */
package com.garralin.ns.smart.znts.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class CloudQueryParam implements Serializable {

    private String range;

    private String analyzetype;

    private Integer width;

    private Integer height;
}
