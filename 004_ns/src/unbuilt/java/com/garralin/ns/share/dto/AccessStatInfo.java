/*
 * Lombok holder pairing a sum with a day value, with builder.
 */
package com.garralin.ns.share.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccessStatInfo {
    private int sum;
    private int day;
}
