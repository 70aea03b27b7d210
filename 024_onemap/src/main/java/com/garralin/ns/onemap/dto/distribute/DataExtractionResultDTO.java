/*
 * Result of a data extraction job, keyed by jobId, with a success flag, state text, handling time
 * and handling code.
 */
package com.garralin.ns.onemap.dto.distribute;

import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataExtractionResultDTO {
    private String jobId;
    private Boolean flag;
    private String state;
    private Date handleTime;
    private Integer handleCode;
}
