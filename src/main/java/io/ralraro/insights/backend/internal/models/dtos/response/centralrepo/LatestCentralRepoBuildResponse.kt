/*
 * Immutable response pairing a build timestamp with a total operation count.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.centralrepo

import java.time.ZonedDateTime

data class LatestCentralRepoBuildResponse(
    val timestamp: ZonedDateTime,
    val totalOperations: Int,
)
