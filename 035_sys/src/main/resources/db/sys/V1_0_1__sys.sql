-- 035_sys tables: file servers, grants (tb_sys_power*), roles
CREATE TABLE IF NOT EXISTS tb_sys_fileserver (
    f_id        VARCHAR(64) PRIMARY KEY,
    f_type      VARCHAR(20),
    f_url       VARCHAR(500),
    f_endpoint  VARCHAR(500),
    f_bucket    VARCHAR(200),
    f_appkey    VARCHAR(200),
    f_appsecret VARCHAR(200),
    f_isdefault INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tb_sys_power (
    f_id                  VARCHAR(64) PRIMARY KEY,
    f_power_type          VARCHAR(20),
    f_mandate_id          VARCHAR(64),
    f_mandate_name        VARCHAR(200),
    f_mandate_type        INTEGER,
    f_mandate_time        TIMESTAMP,
    f_mandate_limit_start TIMESTAMP,
    f_mandate_limit_end   TIMESTAMP,
    f_relation_id         VARCHAR(64),
    f_relation_type       VARCHAR(20),
    f_param               TEXT
);

CREATE TABLE IF NOT EXISTS tb_sys_power_gj (LIKE tb_sys_power INCLUDING ALL);
ALTER TABLE tb_sys_power_gj DROP COLUMN IF EXISTS f_power_type;
CREATE TABLE IF NOT EXISTS tb_sys_power_tt (LIKE tb_sys_power_gj INCLUDING ALL);

CREATE TABLE IF NOT EXISTS tb_sys_role (
    f_id          VARCHAR(64) PRIMARY KEY,
    f_name        VARCHAR(200),
    f_description VARCHAR(500)
);

INSERT INTO tb_sys_role (f_id, f_name, f_description) VALUES
    ('1', '系统管理员', '系统管理员'),
    ('2', '普通用户', '普通用户')
ON CONFLICT (f_id) DO NOTHING;
