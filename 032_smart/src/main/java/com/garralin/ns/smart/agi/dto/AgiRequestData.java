/*
 * Serializable request holder with Lombok-built accessors and builder; reasoner is boxed, so it
 * stays null unless set.
 */
package com.garralin.ns.smart.agi.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AgiRequestData implements Serializable {
    private String message;
    private Boolean reasoner;
    private String sceneId;
}
