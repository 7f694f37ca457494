/*
 * One stored build of a service within an organization's repo, with the specifications it
 * provides or consumes.
 */
package io.ralraro.insights.backend.internal.models.domain

import java.time.LocalDateTime

data class Service(
    val id: Long?,
    val orgId: String,
    val repoName: String,
    val buildTs: LocalDateTime,
    val specifications: List<ServiceSpecification>
)
