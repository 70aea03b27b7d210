/*
 * Tree node for a folder listing: pid points to the parent's id and children holds nested nodes.
 * Builder and both constructors are generated, and unset wrapper fields stay null.
 */
package com.garralin.ns.common.base.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 文件夹结构节点（fileType 0 目录，1 文件）
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileStructureDTO {

    private String id;

    private String pid;

    private String fileName;

    private Integer fileType;

    private Integer deep;

    private Long createTime;

    private Boolean isExists;

    private List<FileStructureDTO> children;
}
