/*
 * One operation of an API coverage report with the coverage status recorded for it.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ApiCoverageOperation @JsonCreator constructor(
    @JsonProperty("path") val path: String,
    @JsonProperty("method") val method: String,
    @JsonProperty("responseCode") val responseCode: Int,
    @JsonProperty("coverageStatus") val coverageStatus: String
)
