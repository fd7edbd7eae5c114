/*
 * Renders the lazy-list row for the service at the given index as a clickable card, called with
 * the item scope and the index.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fentalin.jiazheng.data.Service

class ServiceListItem(
    private val items: List<Service>,
    private val onOpenService: (Service) -> Unit,
) : @Composable ((LazyItemScope, Int) -> Unit) {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val s = items[index]
        ServiceCardRow(s) { onOpenService(s) }
    }
}
