/*
 * Holds a single token field; Lombok @Data generates its accessors.
 */
package com.garralin.ns.govt.dto;

import lombok.Data;

/**
 * 即时通讯开户请求：当前用户的令牌
 */
@Data
public class AuthorizeServiceDTO {
    private String token;
}
