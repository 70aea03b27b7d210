/*
 * Holds one tbdm_databases row, filled by BeanPropertyRowMapper through Lombok setters matched to
 * SQL aliases; the boxed dbType stays null when a query omits it.
 */
package com.garralin.ns.onemap.dto.datacenter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "GdbDatasourceBuilder")
public class GdbDatasource {
    private Long id;
    private String name;
    private Integer dbType;
    private String linkParam;
    private String dsKey;
}
