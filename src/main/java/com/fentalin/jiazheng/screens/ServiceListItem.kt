/*
 * Renders the lazy-list row for the service at the given index as a clickable card. An instance
 * can be passed wherever a composable LazyItemScope.(Int) -> Unit item lambda is expected.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fentalin.jiazheng.data.Service
import com.fentalin.jiazheng.ui.CardBox

class ServiceListItem(
    private val items: List<Service>,
    private val onOpenService: (Service) -> Unit,
) : @Composable (LazyItemScope.(Int) -> Unit) {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val s = items[index]
        CardBox(onClick = { onOpenService(s) }) {
            ServiceCardContent(s = s, onOpenService = onOpenService)
        }
    }
}
