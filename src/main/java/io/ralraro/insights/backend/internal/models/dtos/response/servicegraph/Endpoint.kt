/*
 * Immutable graph leaf naming one endpoint of a service by path and method.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicegraph

data class Endpoint(
    val path: String,
    val method: String,
)
