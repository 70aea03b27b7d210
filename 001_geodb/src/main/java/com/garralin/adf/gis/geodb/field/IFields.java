/*
 * Declares an ordered, iterable field collection with positional access and case-insensitive
 * lookup by name.
 */
package com.garralin.adf.gis.geodb.field;

/**
 * 字段集合
 */
public interface IFields extends Iterable<IField> {

    int getFieldCount();

    IField getField(int index);

    void addField(IField field);

    void removeField(int index);

    /**
     * 按名称（忽略大小写）查找，找不到返回-1
     */
    int findFieldIndex(String name);

    IField findField(String name);

    boolean contains(String name);

    IField[] toArray();
}
