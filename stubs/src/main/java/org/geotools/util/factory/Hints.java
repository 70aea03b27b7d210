// Stand-in for GeoTools' Hints: factory hints; callers only pass null.
package org.geotools.util.factory;

public class Hints {
}
