package com.garralin.ns.sys.domain.system;

import java.io.Serializable;

import lombok.Data;

/**
 * A user as listed by the sign-in service.
 */
@Data
public class SimpleUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String username;

    private String alisname;

    private String email;

    private String tel;

    private String xzqdm;
}
