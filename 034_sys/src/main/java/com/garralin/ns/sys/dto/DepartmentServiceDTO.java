package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A department node of the outside sign-in system; children hold departments and users.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DepartmentServiceDTO {

    private String id;

    private String name;

    private String pid;

    private String leaf;

    private Boolean isLeaf;

    private Boolean disabled;

    private List<Object> children;
}
