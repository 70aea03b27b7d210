/*
 * Supplies MyBatis-Plus with Snowflake ids from one lazily created SnowflakeIdWorker. nextUUID
 * returns the decimal text of such an id rather than a UUID, and both methods ignore the entity
 * argument.
 */
package com.garralin.ns.common.support;

import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;

import org.springframework.stereotype.Component;

@Component
public class MybatisIdGenerator implements IdentifierGenerator {
    private SnowflakeIdWorker worker = null;


    private SnowflakeIdWorker getWorker() {
        if (worker == null) {
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }

    public Number nextId(Object o) {
        Long uid = getWorker().nextId();
        return uid;
    }

    public String nextUUID(Object o) {
        Long uid = getWorker().nextId();
        return uid.toString();
    }
}
