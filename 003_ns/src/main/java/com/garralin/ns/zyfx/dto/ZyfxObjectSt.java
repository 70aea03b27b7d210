/*
 * Groups one object's access, favorite and apply counts.
 */
package com.garralin.ns.zyfx.dto;

import lombok.Data;

@Data
public class ZyfxObjectSt {

    //总访问量
    private long accessCount;
    //收藏总量
    private long favoriteCount;
    //申请总量
    private long applyCount;
}
