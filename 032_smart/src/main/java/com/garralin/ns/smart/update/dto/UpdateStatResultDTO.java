/*
 * Holds the four counts returned by the business statistics endpoint; updateCount and
 * updateRowCount start at zero.
 */
package com.garralin.ns.smart.update.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class UpdateStatResultDTO implements Serializable {

    private long allBusinessCount;

    private long updateCount = 0;

    private long updateRowCount = 0;

    private long updateServiceCount;

}
