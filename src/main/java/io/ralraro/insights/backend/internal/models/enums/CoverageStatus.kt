/*
 * The coverage status text that an operation carries once a test has covered it.
 */
package io.ralraro.insights.backend.internal.models.enums

enum class CoverageStatus(val value: String) {
    COVERED("covered")
}
