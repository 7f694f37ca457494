/*
 * Immutable response naming one operation by path, method and response code.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

data class Operation(
    val path: String,
    val method: String,
    val responseCode: Int,
)
