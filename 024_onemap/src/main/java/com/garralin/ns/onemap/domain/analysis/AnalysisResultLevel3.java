/*
 * An empty Lombok class with no fields, so @Data's equals treats any two instances as equal.
 */
package com.garralin.ns.onemap.domain.analysis;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AnalysisResultLevel3 {
}
