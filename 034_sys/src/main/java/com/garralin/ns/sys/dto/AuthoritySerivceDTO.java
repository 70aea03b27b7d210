package com.garralin.ns.sys.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user or application node of the outside sign-in system.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthoritySerivceDTO {

    private String id;

    private String name;

    private String uid;

    private String pid;

    private String url;

    private String isChildren;

    private String leaf;

    private Boolean isLeaf;
}
