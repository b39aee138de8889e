/*
 * Holds one highlight's title, description and use case, with a default link.
 */
package com.example.data.brand

data class BrandHighlight(
    val id: String,
    val title: String,
    val description: String,
    val useCase: String,
    val url: String = "https://northwind.example/"
)
