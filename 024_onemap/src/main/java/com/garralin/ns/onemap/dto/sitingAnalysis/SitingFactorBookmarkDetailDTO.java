/*
 * Carries a ydlx value and its factorInfo string, with Lombok-generated accessors, builder and
 * constructors.
 */
package com.garralin.ns.onemap.dto.sitingAnalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SitingFactorBookmarkDetailDTO {

    private String ydlx;

    private String factorInfo;
}
