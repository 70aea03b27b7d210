/*
 * Hibernate identifier generator that returns each id as a Long from a SnowflakeIdWorker. The
 * worker is made on the first generate call and reused afterwards by this generator instance.
 * configure takes no settings, and the session and entity arguments play no part in the id.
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

public class SnowFlakeIdGenerator implements IdentifierGenerator, Configurable {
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
        return uid;
    }


}
