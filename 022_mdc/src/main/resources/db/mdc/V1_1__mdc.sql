-- 数据交换中心：应用、接口、字段映射、数据库备份与恢复、模板审核
CREATE TABLE IF NOT EXISTS tb_mdc_autoimport_rel (
    f_id varchar PRIMARY KEY,
    f_taskid varchar,
    f_tablename varchar,
    f_im_tablename varchar,
    f_fieldname varchar,
    f_im_fieldname varchar,
    f_order integer,
    f_tag varchar,
    f_fieldalias varchar,
    f_im_fieldalias varchar,
    f_syscode varchar,
    f_bz varchar,
    f_fieldtype integer,
    f_version varchar
);

CREATE TABLE IF NOT EXISTS tb_mdc_backup_operation (
    f_id varchar PRIMARY KEY,
    f_task_id varchar,
    f_op_type varchar,
    f_status varchar,
    f_db_url varchar,
    f_dbkey varchar,
    f_schema varchar,
    f_backup_scope varchar,
    f_table_names varchar,
    f_storage_path varchar,
    f_file_size bigint,
    f_operator varchar,
    f_start_time timestamp,
    f_end_time timestamp,
    f_duration integer,
    f_error_msg varchar,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_mdc_backup_task (
    f_id varchar PRIMARY KEY,
    f_task_name varchar,
    f_policy varchar,
    f_cron varchar,
    f_repeat_count integer,
    f_executed_count integer,
    f_enabled boolean,
    f_db_url varchar,
    f_db_username varchar,
    f_db_password varchar,
    f_schema varchar,
    f_backup_scope varchar,
    f_table_names varchar,
    f_backup_files_num integer,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_mdc_template_audit (
    f_id varchar PRIMARY KEY,
    f_template_name varchar,
    f_apply_type varchar,
    f_applicant varchar,
    f_apply_time timestamp,
    f_url varchar,
    f_method varchar,
    f_params varchar,
    f_results varchar,
    f_audit_status varchar,
    f_auditor varchar,
    f_audit_remark varchar,
    f_audit_time timestamp,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_mdc_application (
    f_id varchar PRIMARY KEY,
    f_appkey varchar,
    f_appsecret varchar,
    f_name varchar,
    f_status integer
);

CREATE TABLE IF NOT EXISTS tb_mdc_application_api (
    f_id varchar PRIMARY KEY,
    f_namespace varchar,
    f_apiname varchar,
    f_tableid varchar,
    f_sqlfilterstr varchar,
    f_desc varchar,
    f_status integer,
    f_primary varchar,
    f_auto_create integer,
    f_admin integer,
    f_send varchar,
    f_datasourcekey varchar,
    f_filestoragekey varchar
);

