package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * The query of an outside sign-in system call: the id of the user or department asked for.
 */
@Data
public class AuthorizeServiceDTO {

    private String id;
}
