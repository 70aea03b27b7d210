/*
 * Ordered, list-backed field collection. Positions are the indices that rows use for their values,
 * and name lookups scan the list in order, ignoring case.
 */
package com.garralin.adf.gis.geodb.field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 字段集合
 */
public class Fields implements IFields {

    private final List<IField> fields = new ArrayList<>();

    public Fields() {
    }

    /**
     * A null list gives an empty collection. The given fields are copied into this list, so later
     * changes to the source list do not affect it.
     */
    public Fields(List<? extends IField> fields) {
        if (fields != null) {
            this.fields.addAll(fields);
        }
    }

    @Override
    public int getFieldCount() {
        return fields.size();
    }

    @Override
    public IField getField(int index) {
        return fields.get(index);
    }

    @Override
    public void addField(IField field) {
        fields.add(field);
    }

    @Override
    public void removeField(int index) {
        // Removing a field shifts every later field down by one, so indices held elsewhere for
        // those fields, such as in a row's values, no longer line up.
        fields.remove(index);
    }

    @Override
    public int findFieldIndex(String name) {
        // The first match wins. With "Name" and "NAME" both present, the earlier one is returned.
        // A null name matches nothing and gives -1.
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public IField findField(String name) {
        int index = findFieldIndex(name);
        return index < 0 ? null : fields.get(index);
    }

    @Override
    public boolean contains(String name) {
        return findFieldIndex(name) >= 0;
    }

    @Override
    public IField[] toArray() {
        // Returns a new array; replacing its entries leaves the collection unchanged.
        return fields.toArray(new IField[0]);
    }

    @Override
    public Iterator<IField> iterator() {
        return fields.iterator();
    }
}
