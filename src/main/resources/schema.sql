CREATE TABLE IF NOT EXISTS service (
    id BIGSERIAL PRIMARY KEY,
    org_id TEXT NOT NULL,
    repo_name TEXT NOT NULL,
    build_ts TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS service_specification (
    id BIGSERIAL PRIMARY KEY,
    service_id BIGINT NOT NULL REFERENCES service (id),
    mode TEXT NOT NULL,
    spec_id TEXT NOT NULL,
    spec_repo_url TEXT NOT NULL,
    spec_branch TEXT NOT NULL,
    spec_path TEXT NOT NULL,
    spec_type TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS service_specification_operation (
    id BIGSERIAL PRIMARY KEY,
    specification_id BIGINT NOT NULL REFERENCES service_specification (id),
    operation_key TEXT NOT NULL,
    path TEXT NOT NULL,
    method TEXT NOT NULL,
    response_code INT NOT NULL,
    coverage_status TEXT NOT NULL,
    count BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS central_repo_operation (
    id BIGSERIAL PRIMARY KEY,
    org_id TEXT NOT NULL,
    spec_id TEXT NOT NULL,
    branch TEXT NOT NULL,
    build_ts TIMESTAMP NOT NULL,
    path TEXT NOT NULL,
    method TEXT NOT NULL,
    response_code INT NOT NULL
);
