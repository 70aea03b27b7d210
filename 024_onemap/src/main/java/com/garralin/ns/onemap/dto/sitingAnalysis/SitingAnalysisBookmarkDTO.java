/*
 * Lombok generates getters, setters, equals, hashCode, toString, a builder and both constructors
 * for these four string fields.
 */
package com.garralin.ns.onemap.dto.sitingAnalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SitingAnalysisBookmarkDTO {

    private String id;

    private String name;

    private String ydlx;

    /**
     * Factors are kept as one opaque string, and nothing here parses or checks it.
     */
    private String factors;
}
