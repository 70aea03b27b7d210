/*
 * One name/value filter pair; the builder and both constructors let it be made fluently or bound
 * from JSON.
 */
package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class XmxxInfoFilter implements Serializable {

    private String name;

    private String value;
}
