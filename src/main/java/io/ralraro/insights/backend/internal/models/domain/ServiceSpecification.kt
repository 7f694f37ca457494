/*
 * One specification that a service provides or consumes, with where it lives and the operations
 * recorded against it.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.enums.SpecMode

data class ServiceSpecification(
    val mode: SpecMode,
    val specId: String,
    val specRepoUrl: String,
    val specBranch: String,
    val specPath: String,
    val specType: String
) {
    // Kept out of the constructor so that toString, equals and hashCode don't run into the
    // operations' back-reference to this specification.
    val operations: MutableList<ServiceSpecificationOperation> = mutableListOf()
}
