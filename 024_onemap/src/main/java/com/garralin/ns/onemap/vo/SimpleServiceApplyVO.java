/*
 * Plain transfer object for one service apply: the service id, state and expiry time.
 */
package com.garralin.ns.onemap.vo;

import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SimpleServiceApplyVO {
    private String svrId;
    private String id;
    private Integer state;
    private Date expireTime;
}
