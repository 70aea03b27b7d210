// Stand-in for the maker's class ImportScanUnitEventArgs.
package com.garralin.webstore.input.plugin.event;

import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import java.util.List;
import lombok.Getter;

@Getter
public class ImportScanUnitEventArgs {

    private final Object source;
    private final ImportUnit unit;
    private final List<? extends IImportData> datas;

    public ImportScanUnitEventArgs(Object source, ImportUnit unit, List<? extends IImportData> datas) {
        this.source = source;
        this.unit = unit;
        this.datas = datas;
    }
}
