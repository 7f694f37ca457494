/*
 * Whether a service provides a specification or consumes it; value is the word a caller passes.
 */
package io.ralraro.insights.backend.internal.models.enums

enum class SpecMode(val value: String) {
    PROVIDE("provide"),
    CONSUME("consume")
}
