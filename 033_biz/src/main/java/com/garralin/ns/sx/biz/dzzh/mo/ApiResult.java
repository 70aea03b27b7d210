/*
 * Outcome of a video gateway call: the 2xx flag, the HTTP status and the body text.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import lombok.Data;

@Data
public class ApiResult {
    private boolean success;
    private int status;
    private String body;
}
