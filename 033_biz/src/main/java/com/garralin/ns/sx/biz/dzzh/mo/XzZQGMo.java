/*
 * Tree node with a code and a name; children nest the same type recursively.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import java.util.List;
import lombok.Data;

@Data
public class XzZQGMo {
    private String code;
    private String name;
    private List<XzZQGMo> children;
}
