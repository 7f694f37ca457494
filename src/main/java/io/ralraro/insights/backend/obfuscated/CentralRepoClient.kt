/*
 * Reads the central-repo data held in the program's database: one row for each operation of a
 * specification in a central-repo build.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Component
import java.time.LocalDateTime

@Component
class CentralRepoClient(private val jdbc: NamedParameterJdbcTemplate) {

    /**
     * For each spec id, the operations of its newest central-repo build at or before buildTs,
     * added up; 0 when no spec id is given.
     */
    fun countCentralRepoOperations(orgId: String, specIds: List<String>, buildTs: LocalDateTime): Int =
        jdbc.queryForObject(
            """
            SELECT count(*) FROM central_repo_operation c
            WHERE c.org_id = :orgId AND c.spec_id = ANY(:specIds)
              AND c.build_ts = (SELECT max(m.build_ts) FROM central_repo_operation m
                                WHERE m.org_id = c.org_id AND m.spec_id = c.spec_id AND m.build_ts <= :buildTs)
            """,
            mapOf("orgId" to orgId, "specIds" to specIds.toTypedArray(), "buildTs" to buildTs),
            Int::class.java
        )!!

    /**
     * The time of the newest central-repo build of those spec ids, on branch where one is given,
     * and the number of its operations; null where there is none.
     */
    fun findLatestBuild(orgId: String, specIds: List<String>, branch: String?): Pair<LocalDateTime, Long>? =
        jdbc.query(
            """
            SELECT build_ts, count(*) AS operations FROM central_repo_operation
            WHERE org_id = :orgId AND spec_id = ANY(:specIds) AND branch = COALESCE(:branch, branch)
            GROUP BY build_ts ORDER BY build_ts DESC LIMIT 1
            """,
            mapOf("orgId" to orgId, "specIds" to specIds.toTypedArray(), "branch" to branch)
        ) { rs, _ -> rs.getObject("build_ts", LocalDateTime::class.java) to rs.getLong("operations") }.firstOrNull()
}
