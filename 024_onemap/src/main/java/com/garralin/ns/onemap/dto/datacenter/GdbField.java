/*
 * Holds one tbdm_fields row, mapped by column alias through Lombok setters; fldType and fldLength
 * are read into strings.
 */
package com.garralin.ns.onemap.dto.datacenter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "GdbFieldBuilder")
@NoArgsConstructor
@AllArgsConstructor
public class GdbField {
    private long id;
    /**
     * A builder call without tableId yields 2; the row mapper overwrites it from f_tableid.
     */
    @Builder.Default
    private long tableId = 2;
    private String fldName;
    private String aliasname;
    private String fldType;
    private String fldLength;
}
