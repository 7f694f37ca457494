/*
 * Immutable graph node naming a service and its config path.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicegraph

data class ServiceNode(
    val name: String,
    val serviceId: String,
    val repoId: String,
    val ralraroConfigPath: String,
    val serviceTypes: Map<String, Map<String, List<Endpoint>>>,
)
