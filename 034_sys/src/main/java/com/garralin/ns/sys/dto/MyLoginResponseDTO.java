package com.garralin.ns.sys.dto;

import com.garralin.ns.common.base.dto.BaseResponse;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The answer of a sign-in: the token and the user it belongs to, or the failure code and message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MyLoginResponseDTO extends BaseResponse {

    private String token;

    private String expires_in;

    private String userId;

    private String username;

    private String alisname;

    private String rname;

    private String regionCode;

    private String validateType;

    public void addFailure(int code, String message) {
        markFailure();
        setCode(code);
        setMessage(message);
    }
}
