/*
 * Carrier built through Lombok's builder for an uploaded analysis file: the java.io.File object
 * plus its suffix, its file name and its temporary file name.
 */
package com.garralin.ns.onemap.dto.catalog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AnalysUploadDTO {
    private java.io.File file;
    private String suffix;
    private String fileName;
    private String tempFileName;
}
