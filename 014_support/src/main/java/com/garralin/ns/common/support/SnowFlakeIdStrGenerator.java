/*
 * Hibernate identifier generator that hands out Snowflake ids as decimal strings, for entities
 * whose key is text. The worker is created on first use and kept for later calls. configure is
 * empty, so no mapping parameters affect it, and generate ignores its session and entity
 * arguments.
 */
package com.garralin.ns.common.support;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public class SnowFlakeIdStrGenerator implements IdentifierGenerator, Configurable {
    private SnowflakeIdWorker worker = null;

    private SnowflakeIdWorker getWorker() {
        if (worker == null) {
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }


    public void configure(Type type, Properties properties, ServiceRegistry serviceRegistry) throws MappingException {

    }

    public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o) throws HibernateException {
        Long uid = getWorker().nextId();
        return uid.toString();
    }


}
