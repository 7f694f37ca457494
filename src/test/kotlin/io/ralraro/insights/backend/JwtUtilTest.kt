/*
 * Checks the JwtUtil from the application context against tokens it creates itself, against tokens
 * signed by a separately built JwtUtil, and against a token built with a negative second argument.
 * It also checks that the context's ObjectMapper reads a central-repo record without serviceType
 * as "HTTP".
 */
package io.ralraro.insights.backend

import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.RalraroCentralRepoRecord
import io.ralraro.insights.backend.obfuscated.JwtUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest

@SpringBootTest
class JwtUtilTest(@Autowired val jwtUtil: JwtUtil, @Autowired val objectMapper: ObjectMapper) {

    @Test
    fun `a created token is valid and gives back its claims`() {
        // The subject, role and super-admin flag given here must come back unchanged from the
        // getters.
        val token = jwtUtil.createToken("alice", role = "admin", isSuperAdmin = true)
        assertTrue(jwtUtil.isValid(token))
        assertEquals("alice", jwtUtil.getSubject(token))
        assertEquals("admin", jwtUtil.getRole(token))
        assertTrue(jwtUtil.isSuperAdmin(token))
    }

    @Test
    fun `a token signed with another secret or expired is not valid and gives no role and no super-admin`() {
        // A JwtUtil built here with a different secret signs a token that the context's JwtUtil
        // rejects. For such a token, the role reads as null and super-admin as false.
        val token = JwtUtil("another-secret-of-at-least-32-bytes!", 3600).createToken("alice", role = "admin", isSuperAdmin = true)
        assertFalse(jwtUtil.isValid(token))
        assertNull(jwtUtil.getRole(token))
        assertFalse(jwtUtil.isSuperAdmin(token))
        // The negative second argument gives a token that isValid rejects.
        assertFalse(jwtUtil.isValid(JwtUtil("development-secret-of-at-least-32-bytes", -60).createToken("alice")))
    }

    @Test
    fun `a central-repo report without serviceType is read as HTTP`() {
        // The JSON has no serviceType field, so the value checked comes only from the record's
        // default on deserialization.
        val record = objectMapper.readValue("""{"specification":"orders.yaml","operations":[]}""", RalraroCentralRepoRecord::class.java)
        assertEquals("HTTP", record.serviceType)
    }
}
