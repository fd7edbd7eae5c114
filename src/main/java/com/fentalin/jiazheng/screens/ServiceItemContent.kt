/*
 * Draws one lazy-list row by index. It reads items[index], builds a remembered click action for
 * that service, and passes both to ServiceCardRow.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.fentalin.jiazheng.data.Service

class ServiceItemContent(
                    private val items: List<Service>,
                    private val onOpenService: (String) -> Unit,
                ) {
                    @Composable
                    operator fun invoke(
                        scope: androidx.compose.foundation.lazy.LazyItemScope,
                        index: Int,
                    ) {
                        // The index must lie within items, or this lookup throws.
                        val service = items[index]
                        // Keyed on both the callback and the service, so the action is rebuilt
                        // only when either one changes.
                        val openAction = remember(onOpenService, service) {
                            OpenServiceAction(onOpenService, service)
                        }
                        ServiceCardRow(service, openAction)
                    }
                }
