/*
 * Lombok-generated builder, constructors and accessors for one chat message, given as a role plus
 * its text content.
 */
package com.garralin.ns.smart.agi.dto;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeepSeekReqDTO implements Serializable {

    private String role;

    private String content;
}
