/*
 * Pairs a list of BuildDetails with a total count supplied separately.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildListResponse(
    val builds: List<BuildDetails>,
    val total: Int
)
