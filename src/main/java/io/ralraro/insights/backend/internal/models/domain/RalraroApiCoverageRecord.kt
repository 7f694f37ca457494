/*
 * Holds one API coverage report that Jackson builds from JSON. It ties a specification and its
 * service type to the ApiCoverageOperation entries recorded for it.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The constructor is the Jackson creator, with each parameter bound by its JSON name; only
 * repository, branch and specId are nullable.
 */
data class RalraroApiCoverageRecord @JsonCreator constructor(
    @JsonProperty("type") val type: String,
    @JsonProperty("repository") val repository: String? = null,
    @JsonProperty("specification") val specification: String,
    @JsonProperty("branch") val branch: String? = null,
    @JsonProperty("serviceType") val serviceType: String,
    @JsonProperty("operations") val operations: List<ApiCoverageOperation>,
    @JsonProperty("specId") val specId: String? = null
)
