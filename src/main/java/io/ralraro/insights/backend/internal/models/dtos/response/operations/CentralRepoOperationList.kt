/*
 * Immutable response bundling a repository branch's build metadata, service type and creation time
 * with its operations.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

import java.time.ZonedDateTime

data class CentralRepoOperationList(
    val repoId: String,
    val repo: String,
    val repoUrl: String,
    val branch: String,
    val buildDefinitionId: String,
    val createdAt: ZonedDateTime,
    val serviceType: String,
    val operations: List<Operation>,
)
