/*
 * Holds one record's test data and config as loose maps, either of which may be null, along with
 * its creation and update times.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

import java.time.LocalDateTime

data class TestDataRecord(
    val testData: Map<String, Any?>?,
    val ralraroConfig: Map<String, Any?>?,
    val createdTs: LocalDateTime,
    val updatedTs: LocalDateTime
)
