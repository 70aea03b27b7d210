-- matter/approval module (013_business): matter catalogue, guide, charges, FAQ, flowcharts, materials, processing and evaluation tables, user favorites
create table if not exists tb_matter_rights_info (
    rights_id varchar primary key,
    rights_code varchar,
    rights_name varchar,
    type_code varchar,
    source varchar
);

create table if not exists tb_matter_approve_info (
    approve_id varchar primary key,
    rights_id varchar,
    rights_code varchar,
    approve_code varchar,
    approve_name varchar,
    org_name varchar,
    type_code varchar,
    trans_type varchar,
    approve_source varchar,
    transact_level varchar,
    min_seq int4,
    serve_object varchar,
    approve_state varchar,
    acceptance_condition varchar,
    is_charge varchar,
    is_online varchar,
    remark3 varchar,
    source varchar
);

create table if not exists tb_matter_approve_info_expand (
    id varchar primary key,
    approve_id varchar,
    approve_name varchar,
    business_type varchar,
    responsibility_office varchar,
    form_type varchar,
    accept_system varchar,
    dock_system varchar,
    accept_user_name varchar,
    accept_user_id varchar,
    accept_url varchar,
    apply_url varchar,
    approve_relation_code varchar
);

create table if not exists tb_matter_services_guide (
    row_guid varchar primary key,
    approve_id varchar,
    setting_gist varchar,
    transaction_from varchar,
    make_transaction int4,
    approve_limit numeric,
    commitment_limit numeric,
    consult_tel varchar,
    transact_address varchar,
    work_time varchar
);

create table if not exists tb_matter_approve_charge (
    id varchar primary key,
    approve_id varchar,
    fee_name varchar,
    fee_stand varchar,
    bylaw varchar,
    is_desc varchar,
    desc_explain varchar,
    order_num int4
);

create table if not exists tb_matter_approve_faq (
    faq_id varchar primary key,
    approve_id varchar,
    faq_title varchar,
    faq_content varchar,
    reply_content varchar,
    order_num int4
);

create table if not exists tb_matter_approve_flowchart (
    id varchar primary key,
    approve_id varchar,
    flowchart_name varchar,
    flowchart_path varchar,
    order_num int4
);

create table if not exists tb_matter_approve_material (
    material_id varchar primary key,
    approve_id varchar,
    material_title varchar,
    accept_standard varchar,
    source_channel varchar,
    bylaw varchar,
    material_type varchar,
    material_standard varchar,
    material_explain varchar,
    copies_num varchar,
    commit_way varchar,
    order_num int4
);

create table if not exists tb_matter_approve_result (
    attach_id varchar primary key,
    business_id varchar,
    attach_name varchar,
    attach_path varchar
);

create table if not exists tb_matter_force_check_info (
    id varchar primary key,
    dept_code varchar,
    area_code varchar,
    approve_id varchar,
    row_guid varchar,
    rights_code varchar,
    approve_code_main varchar,
    approve_name varchar,
    org_id varchar,
    duty_office varchar,
    type_code varchar,
    approve_state varchar,
    setting_gist_hyperlink varchar,
    approve_source varchar,
    task_handle_item varchar,
    implementation_subject varchar,
    administrative_counterpart varchar,
    constraint_object varchar,
    constraint_measures varchar,
    duty_approve_qz varchar,
    examine_object varchar,
    duty_approve_jc varchar,
    handing_procedures varchar,
    result_name varchar,
    commitment_limit varchar,
    result_delivery varchar,
    consult_tel varchar,
    complaint_tel varchar,
    transact_address varchar,
    work_time varchar,
    approve_code varchar,
    rights_id varchar,
    father_child varchar,
    power_source varchar,
    parent_code varchar,
    setting_gist varchar,
    is_all_right varchar,
    version_num int4,
    local_catalog_code varchar,
    local_task_code varchar,
    entrust_name varchar,
    anticipate_day int4,
    anticipate_type varchar,
    anticipate_explain varchar,
    plan_effective_date timestamp,
    plan_cancel_date timestamp,
    create_time timestamp,
    last_update_time timestamp,
    cd_operation varchar,
    cd_batch varchar,
    remark1 varchar,
    remark2 varchar,
    remark3 varchar,
    remark4 varchar,
    remark5 varchar,
    source varchar,
    administrative_type varchar,
    duty_item varchar,
    transact_area varchar,
    transact_area_name varchar,
    flow_img varchar,
    result_file varchar,
    org_name varchar,
    business_type varchar
);

create table if not exists tb_matter_inter_services (
    id varchar primary key,
    service_id varchar,
    service_item_name varchar,
    service_org_property varchar,
    service_time_limit int4,
    charge_desc varchar,
    approve_id varchar,
    service_explain varchar,
    last_update_time timestamp,
    mod_flag varchar,
    remark1 varchar,
    remark2 varchar,
    remark3 varchar,
    remark4 varchar,
    remark5 varchar,
    is_delete varchar,
    source varchar
);

create table if not exists tb_matter_law_info (
    id varchar primary key
);

create table if not exists tb_matter_files (
    id varchar primary key
);

create table if not exists tb_matter_info (
    id varchar primary key
);

create table if not exists tb_matter_organization (
    id varchar primary key,
    dept_code varchar,
    area_code varchar,
    row_guid varchar,
    org_id varchar,
    org_name varchar,
    org_show_name varchar,
    parent_id varchar,
    order_num int4,
    last_update_time timestamp,
    cd_operation varchar,
    cd_batch varchar,
    remark1 varchar,
    remark2 varchar,
    remark3 varchar,
    remark4 varchar,
    remark5 varchar,
    source varchar,
    pt_org_id varchar
);

create table if not exists tb_matter_platform (
    id varchar primary key,
    platform_code varchar,
    platform varchar,
    form_type varchar,
    title_name varchar,
    add_url varchar,
    title_pic varchar,
    approve_id varchar,
    integration_method varchar,
    accept_channel varchar
);

create table if not exists tb_processing_instance (
    id varchar primary key,
    instance_code varchar,
    approve_id varchar,
    source varchar
);

create table if not exists tb_processing_instance_expand (
    id varchar primary key,
    instance_id varchar,
    serial_number varchar,
    modify_courier_address int4,
    courier_id varchar,
    certificate_num varchar,
    source varchar,
    client_type varchar,
    create_time timestamp,
    is_check int4,
    delivery_info jsonb
);

create table if not exists tb_processing_instance_material (
    id varchar primary key
);

create table if not exists tb_processing_accept_opinion (
    id varchar primary key
);

create table if not exists tb_processing_attach (
    id varchar primary key
);

create table if not exists tb_processing_attach_result (
    id varchar primary key
);

create table if not exists tb_processing_process_opinion (
    id varchar primary key
);

create table if not exists tb_processing_result_opinion (
    id varchar primary key
);

create table if not exists tb_processing_resume (
    id varchar primary key
);

create table if not exists tb_processing_suspend (
    id varchar primary key
);

create table if not exists tb_evaluation (
    id varchar primary key,
    instance_code varchar,
    evaluation_result varchar
);

create table if not exists tb_evaluation_dic (
    id varchar primary key
);

create table if not exists tb_usercenter_favorite (
    id varchar primary key,
    user_id varchar,
    business_id varchar,
    favorite_type varchar
);
