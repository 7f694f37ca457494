/*
 * One operation of a service specification: its coverage status and how many times it was
 * exercised, with a reference back to the specification it belongs to.
 */
package io.ralraro.insights.backend.internal.models.domain

class ServiceSpecificationOperation(
    val specification: ServiceSpecification,
    val operationKey: String,
    val path: String,
    val method: String,
    val responseCode: Int,
    val coverageStatus: String,
    val count: Long
)
