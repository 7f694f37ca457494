/*
 * Holds one stub usage report that Jackson builds from JSON. It links a specification and its
 * service type to the per-operation StubUsageOperation counts.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The fields mirror RalraroApiCoverageRecord, but operations holds StubUsageOperation entries;
 * repository, branch and specId are nullable.
 */
data class RalraroStubUsageRecord @JsonCreator constructor(
    @JsonProperty("type") val type: String,
    @JsonProperty("repository") val repository: String? = null,
    @JsonProperty("specification") val specification: String,
    @JsonProperty("branch") val branch: String? = null,
    @JsonProperty("serviceType") val serviceType: String,
    @JsonProperty("operations") val operations: List<StubUsageOperation>,
    @JsonProperty("specId") val specId: String? = null
)
