/*
 * Request body carrying an integer type and a wkt string.
 */
package com.garralin.ns.smart.znts.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class HistoryImgDTO implements Serializable {

    private Integer type;

    private String wkt;
}
