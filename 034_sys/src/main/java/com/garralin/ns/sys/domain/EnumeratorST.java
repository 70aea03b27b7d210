/*
 * A plain holder, not a JPA entity, that pairs a dictionary number and key with an untyped list;
 * Lombok supplies accessors and a builder.
 */
package com.garralin.ns.sys.domain;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EnumeratorST {

    protected Long dicno;

    protected String key;

    protected List list;

    public EnumeratorST() {
    }

    public EnumeratorST(Long dicno, String key, List list) {
        this.dicno = dicno;
        this.key = key;
        this.list = list;
    }
}
