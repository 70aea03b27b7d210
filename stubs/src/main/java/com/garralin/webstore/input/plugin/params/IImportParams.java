// Stand-in for the maker's class IImportParams.
package com.garralin.webstore.input.plugin.params;

/** Marks the parameter beans of an import plugin. */
public interface IImportParams {
}
