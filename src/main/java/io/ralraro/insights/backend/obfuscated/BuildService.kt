/*
 * Turns stored service builds into coverage summaries and also serves consume-side mock data and
 * the latest central-repo build for an organization. listBuilds fetches services from
 * SpecificationRepository and maps each one through buildDetails. buildDetails counts operations
 * across the service's specifications, asks CentralRepoClient for the provide-side baseline count,
 * converts the counts to capped percentages and reduces them to a status string with deriveStatus.
 * The mode argument picks provide-only, consume-only or combined figures. getMockSpecification and
 * getLatestCentralRepoBuild reshape repository or client results into response DTOs.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.dtos.response.BuildDetails
import io.ralraro.insights.backend.internal.models.dtos.response.BuildListResponse
import io.ralraro.insights.backend.internal.models.dtos.response.centralrepo.LatestCentralRepoBuildResponse
import io.ralraro.insights.backend.internal.models.dtos.response.operations.MockServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.dtos.response.operations.MockServiceSpecificationOperationResponse
import io.ralraro.insights.backend.internal.models.enums.CoverageStatus
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Service
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@Service
class BuildService(
    private val serviceRepo: SpecificationRepository,
    private val centralRepo: CentralRepoClient
) {
    private val logger: Logger = LoggerFactory.getLogger(BuildService::class.java)

    /**
     * limit goes straight to the repository, and the reported count is the number of details
     * built.
     */
    fun listBuilds(orgId: String, repoName: String, limit: Int = 50, mode: String? = null): BuildListResponse {
        val services = serviceRepo.findServices(orgId, repoName, limit)

        val buildDetails = services.map { service -> service.buildDetails(mode) }
        return BuildListResponse(
            buildDetails, buildDetails.size,
        )
    }

    /**
     * mode is compared with SpecMode values as strings, so null or any unrecognised string falls
     * through to the combined branch. Every branch needs id to be set, because id!! throws
     * otherwise.
     */
    private fun io.ralraro.insights.backend.internal.models.domain.Service.buildDetails(mode: String? = null): BuildDetails {
        val provideSpecs = this.specifications.filter { it.mode == SpecMode.PROVIDE }
        val consumeSpecs = this.specifications.filter { it.mode == SpecMode.CONSUME }

        if (mode == SpecMode.PROVIDE.value) {
                // In provide mode the denominator is the central-repo operation count for these
                // spec ids at the build time. It is fetched even when the service declares no
                // provide specs.
                val totalCentralRepoSpecifications = centralRepo.countCentralRepoOperations(this.orgId, provideSpecs.map { it.specId }, this.buildTs)
                if (totalCentralRepoSpecifications == 0 && provideSpecs.isNotEmpty()) {
                    logger.warn("No Central-Repo data found for service ${this.id}, specIds: $provideSpecs at ${this.buildTs}.")
                }
                val totalCoveredOperations = provideSpecs.countMatching { it.isCovered }
                val consumeSuccessPct = 0.0
                // Covered provide operations over the central-repo count: 6 covered of 8 gives
                // 75.0, which deriveStatus treats as success, and a zero count gives 0.0.
                val providePct = totalCoveredOperations.percentage(totalCentralRepoSpecifications)
                // Without central-repo data for declared provide specs there is nothing to compare against
                val baseline = if(provideSpecs.isNotEmpty() && totalCentralRepoSpecifications <= 0) "no-baseline" else "available"

                return BuildDetails(
                    id = this.id!!,
                    buildNumber = this.id.toString(),
                    serviceName = this.repoName,
                    status = this.deriveStatus(providePct, consumeSuccessPct, totalCentralRepoSpecifications, baseline),
                    timestamp = this.buildTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    apiCoverage = providePct,
                    totalOperations = totalCentralRepoSpecifications,
                    stubUsage = consumeSuccessPct,
                    baselineStatus = baseline
                )
        }
        else if (mode == SpecMode.CONSUME.value) {
                // Consume mode measures against the service's own operations, so it makes no
                // central-repo call and the baseline is always available.
                val totalSpecificationOperations = consumeSpecs.flatMap { it.operations }.size
                val totalTestedOperations = consumeSpecs.countMatching { it.isExercised }

                val providePct = 0.0
                // Exercised means a count above zero, so 3 exercised of 4 operations gives 75.0.
                val consumeSuccessPct = totalTestedOperations.percentage(totalSpecificationOperations)
                val baseline =  "available"

                return BuildDetails(
                    id = this.id!!,
                    buildNumber = this.id.toString(),
                    serviceName = this.repoName,
                    status = this.deriveStatus(providePct, consumeSuccessPct, totalSpecificationOperations, baseline),
                    timestamp = this.buildTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    apiCoverage = providePct,
                    totalOperations = totalSpecificationOperations,
                    stubUsage = consumeSuccessPct,
                    baselineStatus = baseline
                )
        }
        else {
                // The combined branch skips the central-repo call when there are no provide specs.
                // The count then stays 0, no warning is logged and the baseline is available.
                val totalCentralRepoSpecifications: Int = if (provideSpecs.isNotEmpty()) centralRepo.countCentralRepoOperations(this.orgId, provideSpecs.map { it.specId }, this.buildTs) else 0
                if (totalCentralRepoSpecifications == 0 && provideSpecs.isNotEmpty()) {
                    logger.warn("No Central-Repo data found for service ${this.id}, specIds: $provideSpecs at ${this.buildTs}.")
                }
                val totalSpecificationOperations = consumeSpecs.flatMap { it.operations }.size

                val providePct = provideSpecs.countMatching { it.isCovered }.percentage(totalCentralRepoSpecifications)
                val consumeSuccessPct = consumeSpecs.countMatching { it.isExercised }.percentage(totalSpecificationOperations)
                val baseline = if(provideSpecs.isNotEmpty() && totalCentralRepoSpecifications <= 0) "no-baseline" else "available"

                // Status checks both sides, so its total is 0 only when neither has any operation;
                // totalOperations keeps the central-repo count.
                return BuildDetails(
                    id = this.id!!,
                    buildNumber = this.id.toString(),
                    serviceName = this.repoName,
                    status = this.deriveStatus(providePct, consumeSuccessPct, totalCentralRepoSpecifications + totalSpecificationOperations, baseline),
                    timestamp = this.buildTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    apiCoverage = providePct,
                    totalOperations = totalCentralRepoSpecifications,
                    stubUsage = consumeSuccessPct,
                    baselineStatus = baseline
                )
        }
    }


    /**
     * Flattens the operations of every listed specification before counting, so each
     * specification's operations are counted separately.
     */
    private fun List<ServiceSpecification>.countMatching(predicate: (ServiceSpecificationOperation) -> Boolean): Int =
        flatMap { it.operations }.count(predicate)

    // Share of this value in the denominator as a percentage, capped at 100 and rounded to two decimals
    private fun Int.percentage(denominator: Int): Double =
        if (denominator == 0) 0.0
        else (minOf((this.toDouble() / denominator) * 100, 100.0).let {
            String.format(Locale.ROOT, "%.2f", it)
        }.toDouble())

    fun getMockSpecification(serviceId: Long, repoName: String, orgId: String): MockServiceSpecificationOperationResponse {
        val operations = serviceRepo.findConsumeOperations(serviceId, repoName, orgId)

        // With no operations there is no specification to describe, so every metadata field comes
        // back empty.
        if (operations.isEmpty()) {
            logger.warn("No consume operations found for service $serviceId in org $orgId")
            return MockServiceSpecificationOperationResponse("", "", "", "", "", emptyList())
        }

        // Spec metadata comes from the first operation only, while the operation list keeps the
        // order the repository returned.
        val specification = operations.first().specification

        return MockServiceSpecificationOperationResponse(
            specification.specId,
            specification.specRepoUrl,
            specification.specBranch,
            specification.specPath,
            specification.specType,
            operations.map {
                MockServiceSpecificationOperation(
                    it.operationKey,
                    it.path,
                    it.method,
                    it.responseCode,
                    it.count
                )
            }
        )
    }

    fun getLatestCentralRepoBuild(orgId: String, specIds: List<String>, branch: String? = null): LatestCentralRepoBuildResponse? {
        // A null result from the client passes through as null. Otherwise the timestamp is read as
        // UTC and the count is narrowed to Int.
        val result = centralRepo.findLatestBuild(orgId, specIds, branch)
        if (result == null) return null
        return LatestCentralRepoBuildResponse(
            timestamp = result.first.atZone(ZoneId.of("UTC")),
            totalOperations = result.second.toInt()
        )
    }

    /**
     * Checks run in order: no-baseline wins over everything, and a zero total fails before the
     * percentages are looked at. After that, 75 or more on either side is success and anything
     * above zero is partial. For example, provide 40.0 with consume 80.0 gives success, and 0.0
     * with 0.5 gives partial.
     */
    private fun io.ralraro.insights.backend.internal.models.domain.Service.deriveStatus(providePercentage: Double, consumePercentage: Double, total: Int, baseline: String): String {
        return when {
            baseline == "no-baseline" -> "no-baseline"
            total == 0 -> "failed"
            providePercentage >= 75.0 || consumePercentage >= 75.0 -> "success"
            providePercentage > 0.0 || consumePercentage > 0.0 -> "partial"
            else -> "failed"
        }
    }

    /**
     * An operation is covered only when its coverage status equals the COVERED value exactly.
     */
    private val ServiceSpecificationOperation.isCovered: Boolean
        get() = this.coverageStatus == CoverageStatus.COVERED.value

    /**
     * Exercised means the operation was recorded at least once.
     */
    private val ServiceSpecificationOperation.isExercised: Boolean
        get() = this.count > 0L
}
