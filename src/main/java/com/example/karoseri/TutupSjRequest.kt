/*
 * Wraps a single nosj string value in an immutable data class.
 */
package com.example.karoseri

data class TutupSjRequest(
    val nosj: String
)
