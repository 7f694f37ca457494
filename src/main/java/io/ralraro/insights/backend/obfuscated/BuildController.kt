/*
 * Hands BuildService's calls on as GET endpoints: the builds of an organization's repo, the mock
 * specification of a service and the latest central-repo build of a list of spec ids.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.BuildListResponse
import io.ralraro.insights.backend.internal.models.dtos.response.centralrepo.LatestCentralRepoBuildResponse
import io.ralraro.insights.backend.internal.models.dtos.response.operations.MockServiceSpecificationOperationResponse
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * Each endpoint passes its request parameters unchanged to BuildService and returns the result as
 * the JSON body. Only the central-repo endpoint wraps its result: a null becomes 404. The
 * class-level mapping puts all three paths under /api/builds.
 */
@RestController
@RequestMapping("/api/builds")
class BuildController(private val buildService: BuildService) {

    /**
     * When the request has no limit, it is 50. mode is optional and arrives as null when left out.
     * The tests send "provide", "consume" or nothing.
     */
    @GetMapping
    fun listBuilds(
        @RequestParam orgId: String,
        @RequestParam repoName: String,
        @RequestParam(defaultValue = "50") limit: Int,
        @RequestParam mode: String?
    ): BuildListResponse = buildService.listBuilds(orgId, repoName, limit, mode)

    /**
     * All three parameters are required, so a request missing any of them fails before
     * BuildService is called. A repo name that doesn't match the service still gives 200, as the
     * test for that case shows.
     */
    @GetMapping("/mock-specification")
    fun getMockSpecification(
        @RequestParam serviceId: Long,
        @RequestParam repoName: String,
        @RequestParam orgId: String
    ): MockServiceSpecificationOperationResponse = buildService.getMockSpecification(serviceId, repoName, orgId)

    // 404 where no central-repo build matches
    @GetMapping("/central-repo/latest")
    fun getLatestCentralRepoBuild(
        @RequestParam orgId: String,
        @RequestParam specIds: List<String>,
        @RequestParam branch: String?
    ): ResponseEntity<LatestCentralRepoBuildResponse> =
        buildService.getLatestCentralRepoBuild(orgId, specIds, branch)?.let { ResponseEntity.ok(it) }
            ?: ResponseEntity.notFound().build()
}
