// Stand-in for the maker's class ImportUnit.
package com.garralin.webstore.input.plugin.data;

import lombok.Data;

@Data
public class ImportUnit {
    private String name;
    private String code;
    private String path;
}
