/*
 * Immutable response for one consumed operation of a mock specification and its usage count.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

data class MockServiceSpecificationOperation(
    val operationKey: String,
    val path: String,
    val method: String,
    val responseCode: Int,
    val count: Long,
)
