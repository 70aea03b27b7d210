-- Tables of the rule program (029_rule), run at start by spring.sql.init.
CREATE TABLE IF NOT EXISTS tb_business (
    id         varchar(64) PRIMARY KEY,
    name       varchar(255),
    type       integer,
    createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_rule (
    f_id         varchar(64) PRIMARY KEY,
    f_pid        varchar(64),
    f_name       varchar(255),
    f_type       integer,
    f_state      integer,
    f_createtime timestamp,
    f_expiretime timestamp
);

CREATE TABLE IF NOT EXISTS tb_business_operation_log (
    f_id             varchar(64) PRIMARY KEY,
    f_pid            varchar(64),
    f_user_id        varchar(64),
    f_user_name      varchar(255),
    f_alis_name      varchar(255),
    f_business_name  varchar(255),
    f_rule_name      varchar(255),
    f_type           integer,
    f_operating_time timestamp,
    f_modify_content text
);
