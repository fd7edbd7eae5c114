/*
 * Works like ItemKeyLambda but for content types: invoke(i) returns contentType(items[i]), which
 * may be null.
 */
package com.fentalin.jiazheng.screens

class ItemContentTypeLambda(
                private val contentType: (Any) -> Any?,
                private val items: List<Any>,
            ) : Function1<Int, Any?> {
                override fun invoke(index: Int): Any? = contentType(items[index])
            }
