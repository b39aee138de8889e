/*
 * Holds one guide's titled tips under a category, with a default link.
 */
package com.example.data.brand

data class BrandGuide(
    val id: String,
    val title: String,
    val subtitle: String,
    val tips: List<String>,
    val category: String,
    val url: String = "https://northwind.example/"
)
