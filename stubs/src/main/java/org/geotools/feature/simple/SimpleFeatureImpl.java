// Stand-in for GeoTools' SimpleFeatureImpl: a feature's values held in attribute order.
package org.geotools.feature.simple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;

public class SimpleFeatureImpl implements SimpleFeature {
    private final SimpleFeatureType type;
    private final Object[] values;

    public SimpleFeatureImpl(SimpleFeatureType type, Object[] values) {
        this.type = type;
        this.values = values;
    }

    @Override
    public SimpleFeatureType getFeatureType() {
        return type;
    }

    @Override
    public Object getAttribute(int index) {
        return values[index];
    }

    @Override
    public void setAttribute(String name, Object value) {
        int index = type.indexOf(name);
        if (index < 0) throw new IllegalArgumentException("Unknown attribute " + name + " in " + type.getTypeName());
        values[index] = convert(value, type.getBinding(index));
    }

    @Override
    public Object getDefaultGeometry() {
        int index = type.getGeometryIndex();
        return index < 0 ? null : values[index];
    }

    @Override
    public Collection<Property> getProperties() {
        // Each Property is a detached snapshot of name and value taken now, not the feature's own
        // live attribute as in GeoTools.
        List<Property> properties = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            String localName = type.getAttributeName(i);
            Object value = values[i];
            Name name = new Name() {
                @Override
                public String getLocalPart() {
                    return localName;
                }

                @Override
                public String toString() {
                    return localName;
                }
            };
            properties.add(new Property() {
                @Override
                public Name getName() {
                    return name;
                }

                @Override
                public Object getValue() {
                    return value;
                }
            });
        }
        return properties;
    }

    /** Converts text and numbers to the attribute's type (e.g. 5 into a String attribute gives "5"). */
    private static Object convert(Object value, Class<?> binding) {
        if (value == null || binding.isInstance(value)) return value;
        // the shapefile writer checks the geometry against the file's shape type
        if (value instanceof Geometry && Geometry.class.isAssignableFrom(binding)) return value;
        if (binding == String.class) return value.toString();
        if (Number.class.isAssignableFrom(binding) && (value instanceof Number || value instanceof String)) {
            BigDecimal number = new BigDecimal(value.toString().trim());
            if (binding == Integer.class) return number.intValueExact();
            if (binding == Long.class) return number.longValueExact();
            if (binding == Double.class) return number.doubleValue();
            if (binding == Float.class) return number.floatValue();
            if (binding == BigDecimal.class) return number;
        }
        if (binding == Boolean.class && value instanceof String) return Boolean.valueOf((String) value);
        // A value that cannot be converted throws here (IllegalArgumentException, or
        // NumberFormatException for text like "abc"), where GeoTools' Converters give null
        // instead.
        throw new IllegalArgumentException("Cannot store " + value.getClass().getName() + " in a " + binding.getName() + " attribute");
    }
}
