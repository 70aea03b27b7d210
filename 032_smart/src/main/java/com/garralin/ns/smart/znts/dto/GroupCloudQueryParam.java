/*
 * One group name with its layers, both as plain strings.
 */
package com.garralin.ns.smart.znts.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class GroupCloudQueryParam implements Serializable {

    private String group;

    private String layers;
}
