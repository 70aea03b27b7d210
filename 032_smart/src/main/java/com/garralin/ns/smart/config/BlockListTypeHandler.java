/*
 * Hands the inherited JSON list handler a Jackson TypeReference that captures List<BlockDTO>,
 * which keeps the generic element type that erasure would otherwise drop.
 */
package com.garralin.ns.smart.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garralin.ns.smart.zntsnew.dto.BlockDTO;
import com.garralin.ns.sys.config.JsonListTypeHandler;

import java.util.List;

public class BlockListTypeHandler extends JsonListTypeHandler<BlockDTO> {

    @Override
    protected TypeReference<List<BlockDTO>> specificType() {
        return new TypeReference<List<BlockDTO>>() {
        };
    }
}
