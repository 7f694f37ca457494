/*
 * Immutable response describing a consumed specification with its operations.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

data class MockServiceSpecificationOperationResponse(
    val specId: String,
    val specRepoUrl: String,
    val specBranch: String,
    val specPath: String,
    val specType: String,
    val operations: List<MockServiceSpecificationOperation>,
)
