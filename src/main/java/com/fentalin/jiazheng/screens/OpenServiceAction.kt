/*
 * A no-argument callable that, when invoked, passes the bound service's id to onOpenService.
 */
package com.fentalin.jiazheng.screens

import com.fentalin.jiazheng.data.Service

internal class OpenServiceAction(
                private val onOpenService: (String) -> Unit,
                private val service: Service,
            ) : Function0<Unit> {
                /**
                 * The service is captured when the action is built, so invoke needs no argument.
                 */
                override fun invoke() {
                    onOpenService(service.id)
                }
            }
