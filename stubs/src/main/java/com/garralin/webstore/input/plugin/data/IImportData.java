// Stand-in for the maker's class IImportData.
package com.garralin.webstore.input.plugin.data;

public interface IImportData {

    String getName();

    String getPath();
}
