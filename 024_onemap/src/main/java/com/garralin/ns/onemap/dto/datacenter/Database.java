/*
 * Holds one database's connection settings as a plain bean. Lombok generates accessors,
 * equals/hashCode, toString, a builder and both constructors, and Jackson skips unknown JSON
 * properties when reading it.
 */
package com.garralin.ns.onemap.dto.datacenter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class Database {
    private int dbType;
    private String dbUser;
    private String dbPassword;
    private String dbIp;
    private String dbPort;
    private String dbDatabase;
    private String dtileMongodb;
}
