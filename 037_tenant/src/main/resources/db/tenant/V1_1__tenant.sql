-- 037_tenant: one row per tenant and application; the tenant key is the tenant's schema
CREATE TABLE IF NOT EXISTS tb_tenant_app (
    f_id          BIGSERIAL PRIMARY KEY,
    f_tenant_id   VARCHAR(64),
    f_tenant_name VARCHAR(200),
    f_tenant_key  VARCHAR(64),
    f_system_id   VARCHAR(64),
    f_param_json  TEXT,
    f_createtime  TIMESTAMP,
    f_deletetime  TIMESTAMP,
    f_status      INTEGER
);
