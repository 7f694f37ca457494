/*
 * Groups the test-data records of one service within an organization.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildTestDataResponse(
    val serviceId: Long,
    val orgId: String,
    val testDataRecords: List<TestDataRecord>,
)
