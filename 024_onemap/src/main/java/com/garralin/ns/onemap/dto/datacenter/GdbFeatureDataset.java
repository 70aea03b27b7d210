/*
 * Holds one tbgdb_featuredataset row; BeanPropertyRowMapper fills it by column alias, so
 * datasouceKey must keep the spelling of its SQL alias.
 */
package com.garralin.ns.onemap.dto.datacenter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "GdbFeatureDatasetBuilder")
@NoArgsConstructor
@AllArgsConstructor
public class GdbFeatureDataset {
    private long id;
    private String name;
    private String aliasname;
    private String datasouceKey;
}
