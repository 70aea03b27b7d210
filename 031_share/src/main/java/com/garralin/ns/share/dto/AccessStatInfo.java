/*
 * Holds two integer counters, sum and day, both 0 unless set.
 */
package com.garralin.ns.share.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AccessStatInfo {
    private int sum;
    private int day;
}
