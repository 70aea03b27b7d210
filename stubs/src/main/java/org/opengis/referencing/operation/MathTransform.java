// Stand-in for GeoTools' (GeoAPI) MathTransform: maps x/y coordinates from one CRS to another.
package org.opengis.referencing.operation;

public interface MathTransform {
    /** Transforms numPts x/y pairs from srcPts (starting at srcOff) into dstPts (starting at dstOff). */
    void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException;
}
