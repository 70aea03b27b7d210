-- 018_govt tables: workbench applications, functions, favourites, role grants, backlog, cloud-drive links, news
CREATE TABLE IF NOT EXISTS tb_sys_application (
    f_id       VARCHAR(64) PRIMARY KEY,
    f_name     VARCHAR(200),
    f_appid    VARCHAR(100),
    f_sort     INTEGER,
    f_hidehelp INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tb_sys_function (
    f_id    VARCHAR(64) PRIMARY KEY,
    f_pid   VARCHAR(64),
    f_name  VARCHAR(200),
    f_appid VARCHAR(100),
    f_sort  INTEGER,
    f_state INTEGER DEFAULT 1
);

CREATE TABLE IF NOT EXISTS tb_sys_function_collect (
    f_id        VARCHAR(64) PRIMARY KEY,
    f_uid       VARCHAR(64),
    f_functions TEXT
);

CREATE TABLE IF NOT EXISTS tb_sys_function_role (
    f_id        VARCHAR(64) PRIMARY KEY,
    f_roleid    VARCHAR(64),
    f_functions TEXT
);

CREATE TABLE IF NOT EXISTS tb_sys_backlog (
    f_id         VARCHAR(64) PRIMARY KEY,
    f_xmid       VARCHAR(64),
    f_timestatus INTEGER
);

CREATE TABLE IF NOT EXISTS tb_sys_cloudreve_relation (
    f_id     VARCHAR(64) PRIMARY KEY,
    f_userid VARCHAR(64),
    f_cuid   VARCHAR(200),
    f_cuname VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS tb_sys_news (
    f_id         VARCHAR(64) PRIMARY KEY,
    f_pid        VARCHAR(64),
    f_level      INTEGER,
    f_type       VARCHAR(200),
    f_title      VARCHAR(500),
    f_sort       INTEGER,
    f_files      TEXT,
    f_creater    VARCHAR(100),
    f_createtime TIMESTAMP
);
