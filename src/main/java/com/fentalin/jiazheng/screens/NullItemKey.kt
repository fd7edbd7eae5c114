/*
 * A shared function object that ignores its argument and always returns null.
 */
package com.fentalin.jiazheng.screens

object NullItemKey : Function1<Any?, Any?> {
                override fun invoke(item: Any?): Any? = null
            }
