/*
 * Pairs one resource node's id with its list of metadata values in a serializable value object.
 */
package com.garralin.ns.onemap.zyqd.vo;

import com.garralin.adf.dms.config.dto.meta.MetaDataValueDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * Lombok generates accessors, equals/hashCode, a builder and both constructors; unset fields,
 * including meta, stay null.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ResDataVO implements Serializable {
    /**
     * 资源节点id
     */
    private String nodeId;
    /**
     * 元数据列表
     */
    private List<MetaDataValueDTO> meta;
}
