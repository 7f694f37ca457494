/*
 * Carries an organization ID, a time window given by start and end dates, and an optional branch,
 * so that an endpoint can take them as one request object.
 */
package io.ralraro.insights.backend.internal.models.dtos.request

import io.swagger.v3.oas.annotations.media.Schema
import java.time.ZonedDateTime
import org.springdoc.core.annotations.ParameterObject

/**
 * Springdoc lists each field as its own request parameter rather than as one body, and only branch
 * is nullable.
 */
@ParameterObject
data class OrgDataRequest(
    @field:Schema(description = "Your organization ID", example = "123e4567-e89b-12d3-a456-426614174000")
    val orgId: String,

    @field:Schema(description = "Start date of the time window (ISO 8601)", example = "2025-01-01T00:00:01Z")
    val startDate: ZonedDateTime,

    @field:Schema(description = "End date of the time window (ISO 8601)", example = "2025-01-08T23:59:59Z")
    val endDate: ZonedDateTime,

    @field:Schema(description = "Branch to retrieve data for", example = "main")
    val branch: String?
)
