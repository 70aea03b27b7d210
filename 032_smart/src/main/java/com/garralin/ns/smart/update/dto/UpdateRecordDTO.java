/*
 * Extends an update record row with three display fields (business name, app name and bz) for the
 * paged record results.
 */
package com.garralin.ns.smart.update.dto;

import com.garralin.ns.smart.update.entity.TbUpdateRecord;

import java.io.Serializable;

import lombok.Data;

@Data
public class UpdateRecordDTO extends TbUpdateRecord implements Serializable {

    private String businessName;

    private String appName;

    private String bz;

}
