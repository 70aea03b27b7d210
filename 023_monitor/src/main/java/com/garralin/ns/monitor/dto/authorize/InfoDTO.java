/*
 * A Lombok data holder for an id and a name, with no validation.
 */
package com.garralin.ns.monitor.dto.authorize;

import lombok.Data;

/**
 * 授权人、申请人信息
 */
@Data
public class InfoDTO {
    private String id;
    private String name;
}
