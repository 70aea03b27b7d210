/*
 * Carries a downloaded file's size together with the stream that supplies its bytes.
 */
package com.garralin.ns.sys.dto;

import java.io.InputStream;

import lombok.Data;

@Data
public class FileDownloadMeta {
    private Long fileSize;
    private InputStream inputStream;
}
