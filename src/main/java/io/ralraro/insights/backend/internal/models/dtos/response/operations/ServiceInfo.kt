/*
 * Immutable response pairing a repository's id and URL with a count.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

data class ServiceInfo(
    val repoId: String,
    val repoUrl: String,
    val count: Int,
)
