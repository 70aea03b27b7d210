/*
 * Holds what an upload returns (paths, an object URL, bytes, a tree list and the instant-upload
 * comparison flag), with Lombok builder and constructors.
 */
package com.garralin.ns.share.compoment;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileUploadResponse {
    private String relativePath;

    private String absolutePath;
    private String objectUrl;
    private Byte[] byteStream;

    private List treeList;
    //即时上传返回的比较标志true代表已上传
    private Boolean compareResult;

}
