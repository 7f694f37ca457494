/*
 * Runs the build endpoints end to end through MockMvc, against the database of the application
 * context, and inserts fixture rows directly with JdbcTemplate. Each test works under a fresh
 * random organization id, so rows left by other tests don't match its queries. The helpers insert
 * a service at a fixed build time, specifications with coverage texts and usage counts, and
 * central-repo operations. The expected figures are worked out from those inserted counts.
 */
package io.ralraro.insights.backend

import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.ResultActions
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import java.sql.Timestamp
import java.time.LocalDateTime
import java.util.UUID

/**
 * SpringBootTest starts the full application context, and AutoConfigureMockMvc provides the
 * MockMvc that sends requests to the controllers without a running server.
 */
@SpringBootTest
@AutoConfigureMockMvc
class BuildControllerTest(@Autowired val mvc: MockMvc, @Autowired val jdbc: JdbcTemplate) {
    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * organization id.
     */
    private val org = UUID.randomUUID().toString()
    /**
     * Every inserted service uses this build time, and the central-repo rows are placed relative
     * to it.
     */
    private val buildTs = LocalDateTime.of(2025, 1, 6, 12, 0)

    /**
     * RETURNING id hands back the generated service id, which the other helpers and the assertions
     * use. The repo defaults to "orders".
     */
    private fun insertService(repo: String = "orders"): Long =
        jdbc.queryForObject("INSERT INTO service (org_id, repo_name, build_ts) VALUES (?, ?, ?) RETURNING id",
            Long::class.java, org, repo, Timestamp.valueOf(buildTs))!!

    // One specification with an operation per entry: coverage status and count
    private fun insertSpec(serviceId: Long, mode: String, specId: String, vararg operations: Pair<String, Long>) {
        // The repo URL, branch "main" and type OPENAPI are fixed. The spec path is the spec id
        // plus ".yaml", which the mock-specification test checks.
        val id = jdbc.queryForObject(
            "INSERT INTO service_specification (service_id, mode, spec_id, spec_repo_url, spec_branch, spec_path, spec_type) " +
                "VALUES (?, ?, ?, 'https://git.example.com/specs.git', 'main', ?, 'OPENAPI') RETURNING id",
            Long::class.java, serviceId, mode, specId, "$specId.yaml")!!
        // Each entry becomes a GET operation with response 200, keyed by its index. Two entries
        // give the keys "GET /op0 200" and "GET /op1 200".
        operations.forEachIndexed { i, (coverage, count) ->
            jdbc.update("INSERT INTO service_specification_operation (specification_id, operation_key, path, method, " +
                "response_code, coverage_status, count) VALUES (?, ?, ?, 'GET', 200, ?, ?)", id, "GET /op$i 200", "/op$i", coverage, count)
        }
    }

    /**
     * Inserts one row per operation, all with the same spec id, branch and time. The central-repo
     * figures count these rows.
     */
    private fun insertCentral(specId: String, ts: LocalDateTime, operations: Int, branch: String = "main") = repeat(operations) {
        jdbc.update("INSERT INTO central_repo_operation (org_id, spec_id, branch, build_ts, path, method, response_code) " +
            "VALUES (?, ?, ?, ?, ?, 'GET', 200)", org, specId, branch, Timestamp.valueOf(ts), "/op$it")
    }

    /**
     * mode is sent only when given, so the default call checks the combined figures. Every call
     * must answer 200 before further expectations run.
     */
    private fun builds(mode: String? = null, repo: String = "orders"): ResultActions =
        mvc.perform(get("/api/builds").param("orgId", org).param("repoName", repo).apply { mode?.let { param("mode", it) } })
            .andExpect(status().isOk)

    @Test
    fun `lists the builds of a repo with combined figures`() {
        val id = insertService()
        // Two of the three provide operations carry "covered"; "not covered" does not count as
        // covered.
        insertSpec(id, "PROVIDE", "orders-api", "covered" to 0, "covered" to 0, "not covered" to 0)
        // One of the two consume operations has a count above zero, which gives the expected
        // stubUsage of 50.
        insertSpec(id, "CONSUME", "payments-api", "covered" to 4, "covered" to 0)
        // Four central-repo operations from the day before are the baseline. That gives
        // totalOperations 4 and apiCoverage of 2 covered out of 4, which is 50.
        insertCentral("orders-api", buildTs.minusDays(1), 4)
        // buildNumber is the service id as text, and timestamp is the build time written without a
        // zone.
        builds().andExpect(jsonPath("$.total").value(1))
            .andExpect(jsonPath("$.builds[0].buildNumber").value(id.toString()))
            .andExpect(jsonPath("$.builds[0].serviceName").value("orders"))
            .andExpect(jsonPath("$.builds[0].timestamp").value("2025-01-06T12:00:00"))
            .andExpect(jsonPath("$.builds[0].apiCoverage").value(50.0))
            .andExpect(jsonPath("$.builds[0].stubUsage").value(50.0))
            .andExpect(jsonPath("$.builds[0].totalOperations").value(4))
            .andExpect(jsonPath("$.builds[0].status").value("partial"))
            .andExpect(jsonPath("$.builds[0].baselineStatus").value("available"))
    }

    @Test
    fun `status is success from 75, partial above zero, failed at zero or with no operations`() {
        // Three of four operations used is 75, the lowest value that gives success. The next lines
        // give one of four (25, partial), zero of one (failed), and no operations at all (failed,
        // with totalOperations 0).
        insertSpec(insertService("success"), "CONSUME", "a", "x" to 1, "x" to 2, "x" to 3, "x" to 0)
        insertSpec(insertService("partial"), "CONSUME", "a", "x" to 1, "x" to 0, "x" to 0, "x" to 0)
        insertSpec(insertService("failed"), "CONSUME", "a", "x" to 0)
        insertSpec(insertService("empty"), "CONSUME", "a")
        // Each repo is named after the status it should get, so the loop compares the two
        // directly.
        for (repo in listOf("success", "partial", "failed")) {
            builds("consume", repo).andExpect(jsonPath("$.builds[0].status").value(repo))
        }
        builds("consume", "empty").andExpect(jsonPath("$.builds[0].status").value("failed"))
            .andExpect(jsonPath("$.builds[0].totalOperations").value(0))
    }

    @Test
    fun `provide percentage is rounded to two decimals and capped at 100`() {
        // One covered out of a baseline of 3 gives 33.33 after rounding. The "over" repo has 2
        // covered against a baseline of 1, which is 200, capped at 100.
        insertSpec(insertService("third"), "PROVIDE", "third-api", "covered" to 0, "missing" to 0, "missing" to 0)
        insertSpec(insertService("over"), "PROVIDE", "over-api", "covered" to 0, "covered" to 0)
        insertCentral("third-api", buildTs, 3)
        insertCentral("over-api", buildTs, 1)
        builds("provide", "third").andExpect(jsonPath("$.builds[0].apiCoverage").value(33.33))
        builds("provide", "over").andExpect(jsonPath("$.builds[0].apiCoverage").value(100.0))
            .andExpect(jsonPath("$.builds[0].status").value("success"))
    }

    @Test
    fun `provide specs without central-repo data have no baseline`() {
        insertSpec(insertService(), "PROVIDE", "orders-api", "covered" to 0)
        // The only central-repo build comes after the service build, so nothing lies at or before
        // it and coverage stays at 0.
        insertCentral("orders-api", buildTs.plusDays(1), 2)
        builds("provide").andExpect(jsonPath("$.builds[0].status").value("no-baseline"))
            .andExpect(jsonPath("$.builds[0].baselineStatus").value("no-baseline"))
            .andExpect(jsonPath("$.builds[0].apiCoverage").value(0.0))
    }

    @Test
    fun `central-repo count takes the newest build at or before the service build`() {
        insertSpec(insertService(), "PROVIDE", "orders-api", "covered" to 0)
        // The three builds have 2, 3 and 5 operations. Expecting 3 shows that a build at exactly
        // the service time counts and a later one is ignored.
        insertCentral("orders-api", buildTs.minusDays(2), 2)
        insertCentral("orders-api", buildTs, 3)
        insertCentral("orders-api", buildTs.plusDays(1), 5)
        builds("provide").andExpect(jsonPath("$.builds[0].totalOperations").value(3))
    }

    @Test
    fun `combined mode judges a consume-only service by its consume operations`() {
        // With no provide specification, combined mode reports totalOperations 0 and takes its
        // status from consume usage: 3 of 4 used gives success, none used gives failed.
        insertSpec(insertService("used"), "CONSUME", "a", "x" to 1, "x" to 1, "x" to 1, "x" to 0)
        insertSpec(insertService("unused"), "CONSUME", "a", "x" to 0, "x" to 0, "x" to 0, "x" to 0)
        builds(repo = "used").andExpect(jsonPath("$.builds[0].status").value("success"))
            .andExpect(jsonPath("$.builds[0].totalOperations").value(0))
        builds(repo = "unused").andExpect(jsonPath("$.builds[0].status").value("failed"))
    }

    @Test
    fun `mock specification lists the consume operations of a service`() {
        val id = insertService()
        // The provide operation's count of 9 must not show up; only the consume specification is
        // returned, with op0 first.
        insertSpec(id, "PROVIDE", "orders-api", "covered" to 9)
        insertSpec(id, "CONSUME", "payments-api", "covered" to 5, "covered" to 0)
        mvc.perform(get("/api/builds/mock-specification").param("serviceId", "$id").param("repoName", "orders").param("orgId", org))
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.specId").value("payments-api"))
            .andExpect(jsonPath("$.specPath").value("payments-api.yaml"))
            .andExpect(jsonPath("$.operations.length()").value(2))
            .andExpect(jsonPath("$.operations[0].operationKey").value("GET /op0 200"))
            .andExpect(jsonPath("$.operations[0].count").value(5))
    }

    @Test
    fun `mock specification is empty where the repo does not match`() {
        val id = insertService()
        insertSpec(id, "CONSUME", "payments-api", "covered" to 5)
        // A repo name that doesn't match gives 200 with an empty specId and no operations, not
        // 404.
        mvc.perform(get("/api/builds/mock-specification").param("serviceId", "$id").param("repoName", "other").param("orgId", org))
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.specId").value(""))
            .andExpect(jsonPath("$.operations.length()").value(0))
    }

    /**
     * The two spec ids go as repeated specIds parameters and bind to the controller's List. branch
     * is added only when given.
     */
    private fun latest(branch: String?): ResultActions = mvc.perform(get("/api/builds/central-repo/latest")
        .param("orgId", org).param("specIds", "orders-api", "users-api").apply { branch?.let { param("branch", it) } })

    @Test
    fun `latest central-repo build gives its UTC time and operation count`() {
        insertCentral("orders-api", buildTs, 3)
        // The users-api build is on the dev branch and one hour later than the orders-api build,
        // with 2 operations against 3.
        insertCentral("users-api", buildTs.plusHours(1), 2, branch = "dev")
        // Without a branch, the newest build across both spec ids is the later dev one: 13:00 UTC
        // with 2 operations.
        latest(null).andExpect(status().isOk)
            .andExpect(jsonPath("$.timestamp").value("2025-01-06T13:00:00Z"))
            .andExpect(jsonPath("$.totalOperations").value(2))
        // Limiting to main leaves only the orders-api build, at 12:00 UTC with 3 operations. No
        // build is on "release", so that request gives 404.
        latest("main").andExpect(jsonPath("$.timestamp").value("2025-01-06T12:00:00Z"))
            .andExpect(jsonPath("$.totalOperations").value(3))
        latest("release").andExpect(status().isNotFound)
    }
}
