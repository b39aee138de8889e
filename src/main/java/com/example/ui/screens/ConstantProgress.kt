/*
 * Wraps a fixed float in a function that returns it on every call.
 */
package com.example.ui.screens

internal class ConstantProgress(private val progress: Float) : () -> Float {
    override fun invoke(): Float = progress
}
