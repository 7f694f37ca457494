/*
 * Describes one build of a service: its status, a timestamp held as text, coverage and stub-usage
 * figures, and a baseline status.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildDetails(
    val id: Long,
    val buildNumber: String,
    val serviceName: String,
    val status: String,
    val timestamp: String,
    val apiCoverage: Double,
    val totalOperations: Int,
    val stubUsage: Double,
    val baselineStatus: String
)
