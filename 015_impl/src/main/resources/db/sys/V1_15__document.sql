-- 图集报告、文件资源、成果报告（document.domain.*）
CREATE TABLE IF NOT EXISTS tb_document_atlas (
    f_id              varchar(64) PRIMARY KEY,
    f_pid             varchar(64),
    f_name            varchar(255),
    f_level           integer,
    f_sort            integer,
    f_regioncode      varchar(32),
    f_filetype        varchar(32),
    f_storename       varchar(255),
    f_absolutepath    varchar(1000),
    f_compressimgpath varchar(1000),
    f_url             varchar(1000),
    f_img             bytea,
    f_createtime      timestamp,
    f_year            varchar(16)
);

CREATE TABLE IF NOT EXISTS tb_document_file (
    f_id             varchar(64) PRIMARY KEY,
    f_pid            varchar(64),
    f_name           varchar(255),
    f_level          integer,
    f_sort           integer,
    f_filetype       integer,
    f_filesize       integer,
    f_url            varchar(1000),
    f_imgurl         varchar(1000),
    f_absoluteurl    varchar(1000),
    f_absoluteimgurl varchar(1000),
    f_userid         varchar(64),
    f_username       varchar(255),
    f_createtime     timestamp
);

CREATE TABLE IF NOT EXISTS tb_document_report (
    f_id         varchar(64) PRIMARY KEY,
    f_pid        varchar(64),
    f_name       varchar(255),
    f_level      integer,
    f_sort       integer,
    f_type       integer,
    f_regioncode varchar(32),
    f_filetype   varchar(32),
    f_serverid   integer,
    f_path       varchar(1000),
    f_minpath    varchar(1000)
);

CREATE TABLE IF NOT EXISTS tb_document_report_thumnail (
    f_id      varchar(64) PRIMARY KEY,
    f_thumail bytea
);

CREATE TABLE IF NOT EXISTS tb_document_fileserver (
    f_id        integer PRIMARY KEY,
    f_url       varchar(1000),
    f_endpoint  varchar(1000),
    f_bucket    varchar(255),
    f_appkey    varchar(255),
    f_appsecret varchar(255)
);
