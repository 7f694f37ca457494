/*
 * Reads stored service builds from PostgreSQL: the services of an organization's repo with their
 * specifications and operations, and the consume operations of one service.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Service
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import org.springframework.jdbc.core.RowCallbackHandler
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import java.time.LocalDateTime

/**
 * Both public reads build their specification objects through findSpecifications, which uses one
 * joined query. findServices first runs its own query on the service table.
 */
@Repository
class SpecificationRepository(private val jdbc: NamedParameterJdbcTemplate) {

    /**
     * Newest build first, at most limit services, each with its specifications and operations.
     */
    fun findServices(orgId: String, repoName: String, limit: Int): List<Service> {
        // With id as the tiebreak, services that share a build_ts keep a fixed order, so LIMIT
        // always picks the same rows. For example, limit 50 gives at most 50 ids, newest first.
        val services = jdbc.query(
            "SELECT id, build_ts FROM service WHERE org_id = :orgId AND repo_name = :repoName " +
                "ORDER BY build_ts DESC, id DESC LIMIT :limit",
            mapOf("orgId" to orgId, "repoName" to repoName, "limit" to limit)
        ) { rs, _ -> rs.getLong("id") to rs.getObject("build_ts", LocalDateTime::class.java) }
        // One query loads the specifications of every selected service, not one query per service.
        // When no service matched, the array is empty and ANY matches no rows.
        val specifications = findSpecifications(
            "sp.service_id = ANY(:serviceIds)", mapOf("serviceIds" to services.map { it.first }.toTypedArray())
        )
        // This maps over services rather than the specification map. That keeps the newest-first
        // order, and a service without specifications still appears, with an empty list.
        return services.map { (id, buildTs) ->
            Service(id, orgId, repoName, buildTs, specifications[id].orEmpty())
        }
    }

    /**
     * The operations of the service's CONSUME specifications; none when the repo name or the
     * organization don't match the service.
     */
    fun findConsumeOperations(serviceId: Long, repoName: String, orgId: String): List<ServiceSpecificationOperation> =
        findSpecifications(
            "sp.service_id = :serviceId AND sp.mode = :mode AND s.repo_name = :repoName AND s.org_id = :orgId",
            mapOf("serviceId" to serviceId, "mode" to SpecMode.CONSUME.name, "repoName" to repoName, "orgId" to orgId)
        ).values.flatten().flatMap { it.operations }

    // Specifications matching the condition, with their operations in stored order, by service id
    private fun findSpecifications(condition: String, params: Map<String, Any>): Map<Long, List<ServiceSpecification>> {
        // Keyed by specification id, so every row of one specification adds to the same object.
        // LinkedHashMap keeps the sp.id order of the query. The pair carries the service id,
        // because ServiceSpecification has no field for it.
        val specifications = LinkedHashMap<Long, Pair<Long, ServiceSpecification>>()
        // The LEFT JOIN gives one row per operation, and a single row with null operation columns
        // for a specification that has none. ORDER BY sp.id, op.id appends operations in stored
        // order. The caller's condition refers to tables by the aliases sp and s.
        jdbc.query(
            """
            SELECT sp.id AS specification_id, sp.service_id, sp.mode, sp.spec_id, sp.spec_repo_url,
                   sp.spec_branch, sp.spec_path, sp.spec_type, op.operation_key, op.path, op.method,
                   op.response_code, op.coverage_status, op.count
            FROM service_specification sp
            JOIN service s ON s.id = sp.service_id
            LEFT JOIN service_specification_operation op ON op.specification_id = sp.id
            WHERE $condition
            ORDER BY sp.id, op.id
            """,
            params,
            RowCallbackHandler { rs ->
                val (_, specification) = specifications.getOrPut(rs.getLong("specification_id")) {
                    // Only the first row of a specification builds it; later rows reuse it and
                    // their specification columns are not read. SpecMode.valueOf needs the stored
                    // mode to equal an enum name such as CONSUME, and throws
                    // IllegalArgumentException otherwise.
                    rs.getLong("service_id") to ServiceSpecification(
                        SpecMode.valueOf(rs.getString("mode")),
                        rs.getString("spec_id"),
                        rs.getString("spec_repo_url"),
                        rs.getString("spec_branch"),
                        rs.getString("spec_path"),
                        rs.getString("spec_type")
                    )
                }
                // A null operation_key marks the LEFT JOIN row of a specification without
                // operations. That specification keeps an empty list.
                if (rs.getString("operation_key") != null) {
                    // Each operation points back to the same specification object whose list it
                    // joins. getInt and getLong return 0 for SQL NULL.
                    specification.operations += ServiceSpecificationOperation(
                        specification,
                        rs.getString("operation_key"),
                        rs.getString("path"),
                        rs.getString("method"),
                        rs.getInt("response_code"),
                        rs.getString("coverage_status"),
                        rs.getLong("count")
                    )
                }
            }
        )
        // groupBy keeps insertion order, so each service's list stays in specification id order. A
        // service with no specifications gets no key; findServices covers that with orEmpty.
        return specifications.values.groupBy({ it.first }, { it.second })
    }
}
