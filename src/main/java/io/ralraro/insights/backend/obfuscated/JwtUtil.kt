/*
 * Issues and reads HS256-signed JWTs that carry a subject, an organization list, a role and a
 * super-admin flag. One configured secret is used both to sign and to verify. Every reader goes
 * through parseClaims, which checks the signature before it returns any claim.
 */
package io.ralraro.insights.backend.obfuscated

import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component
import java.util.Date

@Component
@Qualifier("ralraro.JwtUtil")
class JwtUtil(
    @Value("\${jwt.secret}") private val secret: String,
    @Value("\${jwt.expiration}") private val expiration: Long
) {
    fun createToken(
        subject: String,
        organizations: List<OrgInfo> = emptyList(),
        role: String? = null,
        isSuperAdmin: Boolean = false

    ): String {
        // Expiration is read as seconds and multiplied by 1000, so 3600 makes the token expire one
        // hour after issue. The secret's UTF-8 bytes must be at least 32 long, or hmacShaKeyFor
        // rejects them as an HS256 key.
        return Jwts.builder()
            .setSubject(subject)
            .claim("organizations", organizations)
            .claim("role", role)
            .claim("isSuperAdmin", isSuperAdmin)
            .setIssuedAt(Date())
            .setExpiration(Date(System.currentTimeMillis() + expiration * 1000))
            .signWith(Keys.hmacShaKeyFor(secret.toByteArray()), SignatureAlgorithm.HS256)
            .compact()
    }

    fun isValid(token: String): Boolean = try {
        !isExpired(token)
    } catch (e: Exception) {
        false
    }

    fun getSubject(token: String): String = extractClaim(token) { it.subject }

    /**
     * A failed parse or a role claim that is not a string gives null instead of an exception,
     * unlike getSubject.
     */
    fun getRole(token: String): String? = try {
        extractClaim(token) { it["role"] as? String }
    } catch (e: Exception) {
        null
    }

    fun isSuperAdmin(token: String): Boolean = try {
        // The flag may decode as a Boolean or as text such as "true". Any other type, a missing
        // claim or a failed parse counts as false.
        when(val isSuperAdmin = extractClaim(token) { it["isSuperAdmin"] }) {
            is Boolean -> isSuperAdmin
            is String -> isSuperAdmin.toBoolean()
            else -> false
        }
    } catch (e: Exception) {
        false
    }

    private fun isExpired(token: String): Boolean = getExpiration(token).before(Date())

    private fun getExpiration(token: String): Date = extractClaim(token) { it.expiration }

    private fun <T> extractClaim(token: String, claimGetter: (Claims) -> T): T =
        claimGetter(parseClaims(token))

    private fun parseClaims(token: String): Claims =
        Jwts.parserBuilder()
            .setSigningKey(Keys.hmacShaKeyFor(secret.toByteArray()))
            .build()
            .parseClaimsJws(token)
            .body
}
