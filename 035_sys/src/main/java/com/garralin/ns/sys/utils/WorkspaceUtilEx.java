/*
 * Extends WorkspaceUtil with one reader that opens a local file geodatabase through the inherited
 * openLocalFileGeodatabase, then walks a cursor over one layer and collects the geometries.
 */
package com.garralin.ns.sys.utils;

import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取本地文件库中与文件同名图层的全部几何，无要素时返回 null
 */
public class WorkspaceUtilEx extends WorkspaceUtil {
    public static List<IGeometry> readLocalFileGeometrys(String localfile){
        IFeatureWorkspace srcWorkspace = null;
        try {
            // The layer name is the file name without its extension, so a file and its layer must
            // share a name.
            String name =  FileUtil.getFileNameWithoutExtension(localfile);
            srcWorkspace = openLocalFileGeodatabase(localfile);
            IFeatureClass featureClass = srcWorkspace.openFeatureClass(name);
            if(featureClass == null){
                throw new RuntimeException(name + "图层打开失败");
            }
            IGeometry geometry = null;
            // A null filter selects every feature.
            IFeatureCursor cursor = featureClass.searchFeature((IQueryFilter) null);
            IFeature feature = cursor.nextFeature();
            List<IGeometry> iGeometries  = null;
            while (feature != null){
                geometry = feature.getGeometry();
                // The list is created only on the first feature, which is why an empty layer gives
                // null.
                if(iGeometries == null){
                    iGeometries  = new ArrayList<>();
                }
                iGeometries.add(geometry);
                feature = cursor.nextFeature();
            }
            cursor.release();
            return iGeometries;
        }finally {
            // The workspace is closed on every exit, including the layer-open failure above.
            if(srcWorkspace!=null) {
                srcWorkspace.close();
            }
        }
    }
}
