-- AI chat (007_chat): sessions, question/answer history, call log
CREATE TABLE IF NOT EXISTS tb_ai_chat (
    id varchar(64) PRIMARY KEY,
    user_id varchar(64),
    name varchar(500),
    collect integer,
    create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_ai_chat_history (
    id varchar(64) PRIMARY KEY,
    pid varchar(64),
    application varchar(200),
    type integer,
    status integer,
    create_time timestamp,
    messages text
);

CREATE TABLE IF NOT EXISTS tb_ai_chat_log (
    id varchar(64) PRIMARY KEY,
    pid varchar(64),
    session_id varchar(64),
    name text,
    question text,
    answer text,
    chat_cost bigint,
    tool_cost bigint,
    tool_name varchar(200),
    tool_params text,
    tool_result text,
    error_msg text,
    create_time timestamp
);
